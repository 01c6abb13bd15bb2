package com.event.app;

import com.activity.AppController;
import com.google.gson.JsonObject;
import com.syravel.events.UserInfo;

import java.io.IOException;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Json;

/**
 * What the tests share: the stand-in server back at its seed, and a signed-in person stored
 * as sign-in stores them.
 */
public final class AppSession {
    private AppSession() {
    }

    public static ApiServer freshServer() {
        ApiServer server = AppRunner.server();
        try {
            server.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Stores the seeded user with this email as signed in, with the event eventId (or none). */
    public static UserInfo signIn(ApiServer server, String email, String eventId) {
        JsonObject user = server.users.byEmail(email);
        UserInfo info = new UserInfo();
        info.id = Json.str(user, "id");
        info.encodeUser = Json.str(user, "token");
        info.name = Json.str(user, "name");
        info.email = Json.str(user, "email");
        info.designation = Json.str(user, "designation");
        info.company = Json.str(user, "company");
        info.city = Json.str(user, "city");
        info.country = Json.str(user, "country");
        info.phone = Json.str(user, "phone");
        info.about = Json.str(user, "about");
        info.eventId = eventId;
        AppController.getInstance().saveLoginDetail(info);
        return info;
    }
}
