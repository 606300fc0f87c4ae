/*
 * Callback that receives either the response string or a UserDataError together with a message.
 */
package com.norrilor.serendipity.api.userdata;

public interface UserDataListener {
     void onError(UserDataError error, String message);

     void onSuccess(String response);
}
