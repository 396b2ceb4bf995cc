// Stand-in for xUtils' ResponseInfo: the reply to a finished request (the app reads none of its fields).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
}
