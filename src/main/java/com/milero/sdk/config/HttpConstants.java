/*
 * Builds full endpoint URLs from one base address. Every private *_SERVER helper returns the same
 * host, chosen by the isDebug flag. The milero.server system property, when set, takes priority
 * over both built-in hosts. The public methods append a fixed path to that base. The base is
 * recomputed on each call, so setIsDebug or a change to the property affects every later URL.
 */
package com.milero.sdk.config;

public class HttpConstants {
    /**
     * Shared by all callers and false by default, so the product host is used until
     * setIsDebug(true) is called.
     */
    private static boolean isDebug = false;
    private static String TEST_IP                   = "https://gw.test-server.example";
    private static String PRODUCT_IP                = "https://gw.game-server.example";
    /** System property holding scheme, host and port of the server to use instead of the hosts above. */
    public static final String SERVER_PROPERTY = "milero.server";

    public static void setIsDebug(boolean isDebug) {
        HttpConstants.isDebug = isDebug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    private static String USER_SERVER() {
        String ip = "";
        if (isDebug) {
            // getProperty returns the property's value when set and TEST_IP otherwise. For
            // example, with the property unset and isDebug true, SERVER() yields TEST_IP followed
            // by "/api/api_v2.php".
            ip += System.getProperty(SERVER_PROPERTY, TEST_IP);
        } else {
            ip += System.getProperty(SERVER_PROPERTY, PRODUCT_IP);
        }
        return ip;
    }

    private static String PAY_SERVER() {
        String ip = "";
        if (isDebug) {
            ip += System.getProperty(SERVER_PROPERTY, TEST_IP);
        } else {
            ip += System.getProperty(SERVER_PROPERTY, PRODUCT_IP);
        }
        return ip;
    }

    private static String H5_SERVER() {
        String ip = "";
        if (isDebug) {
            ip += System.getProperty(SERVER_PROPERTY, TEST_IP);
        } else {
            ip += System.getProperty(SERVER_PROPERTY, PRODUCT_IP);
        }
        return ip;
    }


    private static String MANAGER_SERVER() {
        String ip = "";
        if (isDebug) {
            ip += System.getProperty(SERVER_PROPERTY, TEST_IP);
        } else {
            ip += System.getProperty(SERVER_PROPERTY, PRODUCT_IP);
        }
        return ip;
    }


    private static String LOG_SERVER() {
        String ip = "";
        if (isDebug) {
            ip += System.getProperty(SERVER_PROPERTY, TEST_IP);
        } else {
            ip += System.getProperty(SERVER_PROPERTY, PRODUCT_IP);
        }
        return ip;
    }


    public static String SERVER() {
        return USER_SERVER() + "/api/api_v2.php";
    }

    public static String Log() {
        return LOG_SERVER() + "/log/event.php";

    }

    public static String PAY() {
        return PAY_SERVER() + "/pay/open.php";
    }

    public static String PAY_CHECK() {
        return PAY_SERVER() + "/pay/commonapi/check.php";
    }

    public static String ACTIVITY_RED_ENVELOPE() {
        // The result ends in "?" so a caller can append query parameters directly.
        return USER_SERVER() + "/activity/index.html?";
    }

    public static String Announcement() {
        return USER_SERVER() + "/notice/index.php";
    }


}
