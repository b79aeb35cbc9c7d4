/*
 * Holds the shared base URL that every request path is appended to.
 */
package com.fendetra.express.config;

public class Config {
    //接口地址
    public static final String BASE_URL = "https://express-api.example/index.php/Api/";
}
