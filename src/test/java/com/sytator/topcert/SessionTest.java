package com.sytator.topcert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.sytator.topcert.Activities.CreateMessage;
import com.sytator.topcert.Activities.Login;
import com.sytator.topcert.Activities.NavigationController;
import com.sytator.topcert.Classes.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SessionTest extends AppCase {

    @Test
    public void logsInAndGoesOn() throws Exception {
        register("login@example.com", "secret1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.emailET, "login@example.com");
        type(login, R.id.passwordET, "secret1");
        click(login.findViewById(R.id.loginBt));
        waitFor(() -> SessionManager.getInstance().getUser(login) != null);
        assertEquals(NavigationController.class.getName(), nextActivity(login).getComponent().getClassName());
        assertEquals("secret1", SessionManager.getInstance().getCredentials(login).password);
    }

    @Test
    public void checksTheFormBeforeSending() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login.findViewById(R.id.loginBt));
        assertEquals("Required", ((EditText) login.findViewById(R.id.emailET)).getError().toString());
        type(login, R.id.emailET, "no-at-sign");
        type(login, R.id.passwordET, "secret1");
        click(login.findViewById(R.id.loginBt));
        assertEquals("Invalid Email", ((EditText) login.findViewById(R.id.emailET)).getError().toString());
        type(login, R.id.emailET, "a@example.com");
        type(login, R.id.passwordET, "short");
        click(login.findViewById(R.id.loginBt));
        assertEquals("Password is too short. Password must be at least 6 characters long.", alertMessage());
        settle();
        assertNull(nextActivity(login));
        assertNull(SessionManager.getInstance().getUser(RuntimeEnvironment.getApplication()));
    }
}
