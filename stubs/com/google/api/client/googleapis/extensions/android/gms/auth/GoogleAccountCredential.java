// Stand-in for google-api-client-android's GoogleAccountCredential (Google sign-in, not served here).
// It keeps the selected account name (from the framework AccountManager's "com.google" accounts), gives the
// account chooser intent, and, as the Calendar client's HttpRequestInitializer, sends its requests to the
// replacement Google Calendar endpoints named by the system property genew.google.url, with the account name
// in the Google-Account header. No token is fetched.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private static final String ACCOUNT_TYPE = "com.google";

    private final Context context;
    private String accountName;

    private GoogleAccountCredential(Context context) {
        this.context = context;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    /** Keeps the name only when the device has such a Google account, as the real credential does. */
    public GoogleAccountCredential setSelectedAccountName(String name) {
        accountName = null;
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(name)) {
                accountName = name;
            }
        }
        return this;
    }

    public String getSelectedAccountName() {
        return accountName;
    }

    public Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE}, null, null, null, null);
    }

    @Override
    public void initialize(HttpRequest request) {
        String base = System.getProperty("genew.google.url");
        if (base != null) {
            request.setUrl(new GenericUrl(request.getUrl().build().replace("https://www.googleapis.com", base)));
        }
        request.getHeaders().set("Google-Account", accountName);
    }
}
