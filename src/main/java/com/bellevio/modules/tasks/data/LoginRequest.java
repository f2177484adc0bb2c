package com.bellevio.modules.tasks.data;

import org.springframework.util.LinkedMultiValueMap;

/**
 * A form-style multi-value map holding the login fields.
 */
public class LoginRequest extends LinkedMultiValueMap<String, String>{

    /**
     * UID of the class
     */
    private static final long serialVersionUID = -2068804736561609187L;

    /**
     * Initialize the map with the required parameters
     *
     * @param username
     * @param password
     */
    public LoginRequest(String username, String password) {
        super();
        // The username goes under the key "email". On a fresh map, add leaves one value per key.
        this.add("email", username);
        this.add("password", password);
    }

}
