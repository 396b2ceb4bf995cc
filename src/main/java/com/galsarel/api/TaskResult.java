/*
 * Holds the reply body or error text plus the caller's tag, passed from RequestTask to
 * ResponseHandler.
 */
package com.galsarel.api;

class TaskResult {
    final RequestTask task;
    String body;
    int code;

    TaskResult(RequestTask task, String body, int code) {
        this.task = task;
        this.body = "";
        this.code = 0;
        this.body = body;
        this.code = code;
    }
}
