/*
 * Parses a JSON user record into nested User, Profile and Miscellaneous objects with Gson and
 * exposes flattened accessors over it that tolerate missing data. startFeed sets or clears the
 * Authorization header from the application's current value and then hands off to the base feed.
 * parseData stores the parsed User and notifies observers with either that user or the
 * JsonSyntaxException. Accessors fall back to an empty string, zero or false when the user or the
 * relevant nested object is absent, so callers may query before a load has finished.
 */
package com.bratebex.listen.model.welredor;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.controller.MainApplication;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.advert.Feed;

@SuppressWarnings("DanglingJavadoc")
public class ShepherdUserFeed extends Feed {

    private final static String TAG = ShepherdUserFeed.class.getSimpleName() ;

    /***********************************************
     * Private Vars
     ***********************************************/

    private Gson gson = new Gson();
    private List<String> cookies = null;

    /***********************************************
     * Class
     ***********************************************/

    public class Miscellaneous {
        /**
         * Gson fills these by JSON field name; premiumTrialUsed is later compared with "1" and
         * premiumState with "active", so both are kept as raw strings.
         */
        public String premiumTrialUsed;
        public String premiumState;
        public String hash;
        public String saltedHash;
        /**
         * Client identifiers linked to the account; the linked-client check tests this list for
         * one exact entry.
         */
        public ArrayList<String> clients;

        private Miscellaneous() {}

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Miscellaneous{");
            sb.append("premiumTrialUsed='").append(premiumTrialUsed).append('\'');
            sb.append("premiumState='").append(premiumState).append('\'');
            sb.append("hash='").append(hash).append('\'');
            sb.append("saltedHash='").append(saltedHash).append('\'');
            sb.append("clients='").append(clients).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public class Profile {
        public String id;
        public String email;
        public String firstName;
        public String gender;
        public String genderOther;
        /**
         * Held as text; getAge converts it and maps anything unparseable to 0.
         */
        public String age;

        private Profile() {}

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Profile{");
            sb.append("id='").append(id).append('\'');
            sb.append(", email='").append(email).append('\'');
            sb.append(", firstName='").append(firstName).append('\'');
            sb.append(", gender='").append(gender).append('\'');
            sb.append(", genderOther='").append(genderOther).append('\'');
            sb.append(", age='").append(age).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public class Address {
        public String address;
        public String address2;
        public String town;
        public String postcode;

        private Address() {}
    }

    public class Contact {
        public String mobile;
        public String phone;
        public String email;

        private Contact() {}
    }

    public class User {
        public String status;
        /**
         * Status, code and message come from the top level of the response body, alongside the
         * nested profile and miscellaneous objects.
         */
        public int code;
        public String message;
        public Profile profile;
        public Miscellaneous miscellaneous;

        private User() {}

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("User{");
            sb.append("status='").append(status).append('\'');
            sb.append(", code=").append(code);
            sb.append(", message='").append(message).append('\'');
            sb.append(", profile=").append(profile);
            sb.append(", miscellaneous=").append(miscellaneous);
            sb.append('}');
            return sb.toString();
        }
    }

    /***********************************************
     * User
     ***********************************************/

    private User user;

    /**
     * A missing user or profile is replaced by "0", and a null or non-numeric age makes parseInt
     * throw, which is caught; so "34" gives 34, while "34.5" or an absent field gives 0.
     */
    public int getAge() {
        try {
            return Integer.parseInt(user != null && user.profile != null ? user.profile.age : "0");
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Gives "" only when the user or profile is absent; a profile whose JSON lacked gender yields
     * null.
     */
    public String getGender() {
        return user != null && user.profile != null ? user.profile.gender : "";
    }

    /**
     * This getter and the two below give "" only when the user or miscellaneous object is absent;
     * a present object with the field missing yields null.
     */
    public String getHash() {
        return user != null && user.miscellaneous != null ? user.miscellaneous.hash : "";
    }

    public String getPremiumStatus() {
        return user != null && user.miscellaneous != null ? user.miscellaneous.premiumState : "";
    }

    public String getSaltedHash() {
        return user != null && user.miscellaneous != null ? user.miscellaneous.saltedHash : "";
    }

    public String getUserInfo() {
        return user != null ? user.toString() : "<null>";
    }

    /**
     * The match is an exact, case-sensitive equals against each list entry; no user, no
     * miscellaneous object or no clients list all give false.
     */
    public boolean isAlexaLinked() {
        if (user != null && user.miscellaneous != null && user.miscellaneous.clients != null) {
            return user.miscellaneous.clients.contains("amazon-alexa-rsk");
        }
        return false;
    }

    /**
     * True only for exactly "active"; "Active", "" or a missing field all give false.
     */
    public boolean isPremium() {
        return user != null && user.miscellaneous != null && user.miscellaneous.premiumState != null ? user.miscellaneous.premiumState.equals("active") : false;
    }

    public boolean isPremiumTrialUsed() {
        // True only when the flag is exactly "1"; any other value or a missing field counts as
        // unused.
        return user != null && user.miscellaneous != null && user.miscellaneous.premiumTrialUsed != null ? user.miscellaneous.premiumTrialUsed.equals("1") : false;
    }

    /**
     * Gson returns null for an empty body, so this stays false after such a response.
     */
    public boolean isUserInfoLoaded() {
        return user != null;
    }

    /***********************************************
     * Public
     ***********************************************/

    @Override
    public void parseData(final InputStream in) {
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            // On a syntax error the exception is thrown before assignment, so user keeps whatever
            // an earlier load stored; other Gson exceptions are not caught here and propagate.
            user = (User) gson.fromJson(reader, User.class);
        } catch (JsonSyntaxException e) {
            // With java.util.Observable, setChanged must come first or notifyObservers sends
            // nothing; observers receive the exception itself and can tell failure from success by
            // the argument's type.
            setChanged();
            notifyObservers(e);
            return;
        }
        setChanged();
        // Observers get the parsed User, which is null when the body was empty.
        notifyObservers(user);
    }

    /***********************************************
     * Feed
     ***********************************************/

    @Override
    public void startFeed() {
        // The cast requires the running application to be a ListenMainApplication, otherwise a
        // ClassCastException is thrown before any request starts.
        String authorization = ((ListenMainApplication) MainApplication.instance).getXAuthorization();
        if (authorization != null) {
            // The header is refreshed on every start so the current authorization is used, and
            // removed when there is none so an old value is not sent.
            replaceHeader("Authorization", authorization);
        } else {
            removeHeader("Authorization");
        }

        // Called last so the request starts with the headers just set.
        super.startFeed();
    }

}
