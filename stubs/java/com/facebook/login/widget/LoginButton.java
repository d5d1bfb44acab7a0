// Stand-in for the Facebook SDK: the login button; a click starts the login for a result.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    List<String> permissions = new ArrayList<String>();

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                // Starts a plain Intent with this action for a result, where the SDK's button runs
                // its own login flow through LoginManager.
                Intent intent = new Intent(LoginManager.ACTION_LOGIN);
                intent.putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
                ((Activity) context).startActivityForResult(intent, LoginManager.REQUEST_CODE);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(callback);
    }
}
