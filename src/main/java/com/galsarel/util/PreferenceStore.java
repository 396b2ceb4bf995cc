/*
 * Persists app settings in two private SharedPreferences files: plain strings and one boolean go
 * in "OcrConfig", while lists are written with ObjectOutputStream, Base64-encoded and stored as
 * strings in "base64". Writes go through commit(), and each get method reads back the same key
 * with a default of "" or false. The list readers reverse the encoding and return null when
 * nothing usable is stored. The token string saved here is what TimeUtil.isExpired splits on
 * commas to read a millisecond timestamp.
 */
package com.galsarel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

public class PreferenceStore {

    /*存Token*/
    public static void saveToken(Context context, String account) {

        // The token is stored unchanged; TimeUtil.isExpired expects a millisecond timestamp as its
        // second comma-separated part and treats a value without a comma as expired.
        SharedPreferences sp = context.getSharedPreferences("OcrConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", account);
        editor.commit();

    }
    /*存城市选择*/
    public static void saveCitys(Context context, List citys){

        // Lists go to the separate "base64" file under one key per list kind, so they cannot clash
        // with keys in "OcrConfig".
        SharedPreferences sp = context.getSharedPreferences("base64",Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // Every element must be Serializable; otherwise writeObject throws
            // NotSerializableException, an IOException, and the catch below returns without
            // writing, so the previous value stays.
            oos.writeObject(citys);

            // Base64 turns the binary object stream into ASCII text, which SharedPreferences can
            // hold as a string.
            byte[] base64 = org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray());

            String token_base64 = new String(base64);


            SharedPreferences.Editor editor = sp.edit();
            editor.putString("citys" , token_base64);
            // commit() writes to disk synchronously on the calling thread before returning.
            editor.commit();


        } catch(IOException e) {

        }

    }
    /*存light开关*/
    public static void saveLight(Context context, boolean location){

        SharedPreferences sp = context.getSharedPreferences("OcrConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // isLight reads this key with a default of false, so the switch counts as off until it is
        // saved.
        editor.putBoolean("light", location);
        editor.commit();
    }

    public static boolean isLight(Context context){
        SharedPreferences sp = context.getSharedPreferences("OcrConfig", Context.MODE_PRIVATE);
        boolean light = sp.getBoolean("light", false);


        return light;
    }
    /*取Token*/
    public static String getToken(Context context){
        SharedPreferences sp = context.getSharedPreferences("OcrConfig", Context.MODE_PRIVATE);
        // Returns "" when no token was saved; splitting "" on a comma yields one element, which
        // TimeUtil.isExpired counts as expired.
        String token = sp.getString("token", "");

        return token;
    }
    /*存位置*/
    public static void saveLocation(Context context, String location){

        SharedPreferences sp = context.getSharedPreferences("OcrConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // getLocation reads this key back, returning "" when it is unset.
        editor.putString("location", location);
        editor.commit();
    }

    /*存register列表*/
    public static void saveRegister(Context context, List list){

        SharedPreferences sp = context.getSharedPreferences("base64",Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // Same encoding as saveCitys, under the "register" key, so getRegister must decode it
            // the same way.
            oos.writeObject(list);

            byte[] base64 = org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray());

            String token_base64 = new String(base64);


            SharedPreferences.Editor editor = sp.edit();
            editor.putString("register" , token_base64);
            editor.commit();


        } catch(IOException e) {

        }

    }
    /*取city*/
    public static List getCitys(Context context) {

        SharedPreferences sp = context.getSharedPreferences("base64", Context.MODE_PRIVATE);

        // An unset key gives "", which decodes to zero bytes; the ObjectInputStream constructor
        // then reaches end of stream and throws EOFException, caught as IOException, so the method
        // returns null.
        String citys_64 = sp.getString("citys", "");
        List list = null;
        byte[] base = org.apache.commons.codec.binary.Base64.decodeBase64(citys_64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                // The cast checks only the outer List; its elements come back as whatever types
                // were serialized.
                list = (List) ois.readObject();

            } catch (ClassNotFoundException e) {
                // If a serialized class cannot be loaded, list stays null.
                e.printStackTrace();
            }

        } catch (StreamCorruptedException e1) {
            // Caught before IOException because it is a subclass of it; both paths log and return
            // null.
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        return list;
    }
    /*存提醒*/
    public static void saveRemind(Context context, String location){

        SharedPreferences sp = context.getSharedPreferences("OcrConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // getRemind returns this value, or "" when it is unset.
        editor.putString("remind", location);
        editor.commit();
    }

    /*存模板*/
    public static void saveTemplets(Context context, List templets){

        SharedPreferences sp = context.getSharedPreferences("base64",Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // Stored under "templets", which getTemplets reads; as with the other list writers, a
            // serialization failure leaves the old value.
            oos.writeObject(templets);

            byte[] base64 = org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray());

            String token_base64 = new String(base64);


            SharedPreferences.Editor editor = sp.edit();
            editor.putString("templets" , token_base64);
            editor.commit();


        } catch(IOException e) {

        }

    }
    /*取register列表*/
    public static List getRegister(Context context) {

        SharedPreferences sp = context.getSharedPreferences("base64", Context.MODE_PRIVATE);

        // Same decoding as getCitys; an empty or corrupt "register" value yields null rather than
        // an empty list, so callers must check for null.
        String register_64 = sp.getString("register", "");
        List list = null;
        byte[] base = org.apache.commons.codec.binary.Base64.decodeBase64(register_64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                list = (List) ois.readObject();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } catch (StreamCorruptedException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        return list;
    }
    /*存选择*/
    public static void saveChoice(Context context, String location){

        SharedPreferences sp = context.getSharedPreferences("OcrConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // getChoice returns this value, or "" when it is unset.
        editor.putString("choice", location);
        editor.commit();
    }
    /*取位置*/
    public static String getLocation(Context context){
        SharedPreferences sp = context.getSharedPreferences("OcrConfig", Context.MODE_PRIVATE);
        String token = sp.getString("location", "");

        return token;
    }

    /*取提醒*/
    public static String getRemind(Context context){
        SharedPreferences sp = context.getSharedPreferences("OcrConfig", Context.MODE_PRIVATE);
        String token = sp.getString("remind", "");

        return token;
    }

    /*取选择*/
    public static String getChoice(Context context){
        SharedPreferences sp = context.getSharedPreferences("OcrConfig", Context.MODE_PRIVATE);
        String token = sp.getString("choice", "");

        return token;
    }
    /*取templet*/
    public static List getTemplets(Context context) {

        SharedPreferences sp = context.getSharedPreferences("base64", Context.MODE_PRIVATE);

        // Reads the "templets" key written by saveTemplets; an unset key and a decoding failure
        // both produce null.
        String register_64 = sp.getString("templets", "");
        List list = null;
        byte[] base = org.apache.commons.codec.binary.Base64.decodeBase64(register_64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                list = (List) ois.readObject();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } catch (StreamCorruptedException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        return list;
    }
}
