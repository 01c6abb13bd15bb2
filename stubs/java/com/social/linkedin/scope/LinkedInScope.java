/* STAND-IN for the LinkedIn SDK (see com/social/linkedin/LinkedInManager.java): the permissions asked. */
package com.social.linkedin.scope;

public class LinkedInScope {
    public static final String PROFILE_PERMISSION = "profile";
    public static final String EMAIL_PERMISSION = "email";

    private final String permissions;

    private LinkedInScope(String permissions) {
        this.permissions = permissions;
    }

    public static LinkedInScope create(String... permissions) {
        return new LinkedInScope(String.join(" ", permissions));
    }

    @Override
    public String toString() {
        return permissions;
    }
}
