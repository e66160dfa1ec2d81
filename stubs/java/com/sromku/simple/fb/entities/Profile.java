/*
 * Sign-in stand-in for the Simple Facebook library: a profile holding the fields the app reads.
 * getProfile answers with only the properties asked for; the others stay null.
 */
package com.sromku.simple.fb.entities;

import java.util.HashSet;
import java.util.Set;

public class Profile {

    private final String id;
    private final String name;
    private final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /** The id always comes back; name and e-mail only when asked for. */
    public Profile select(Properties properties) {
        return new Profile(id, properties.names.contains(Properties.NAME) ? name : null,
                properties.names.contains(Properties.EMAIL) ? email : null);
    }

    public static class Properties {

        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String EMAIL = "email";

        final Set<String> names;

        private Properties(Set<String> names) {
            this.names = names;
        }

        public static class Builder {

            private final Set<String> names = new HashSet<String>();

            public Builder add(String property) {
                names.add(property);
                return this;
            }

            public Properties build() {
                return new Properties(names);
            }
        }
    }
}
