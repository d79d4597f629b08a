/*
 * Holds the string and integer constants used to build HTTP requests: header names, a content
 * type, request methods, query-string fragments, media type codes and two sets of endpoint URLs.
 * Every field is static final and is built by string concatenation. URLSMP1 joins fixed base
 * strings, while URLS puts APEnvironment.CURRENT_ENV_API_STRING between a host prefix and the
 * domain, so its hosts differ by environment. That value is read when URLS is initialized, or at
 * compile time if it is a constant, so changing the environment later does not change these URLs.
 */
package com.elvimex.mpi.elvimex.apis.utils;

import com.elvimex.mpi.elvimex.utils.APEnvironment;

public class HTTPHelper
{
    public static final String AUTHORIZATION = "Authorization";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String APPLICATION_JSON = "application/json";
    public static final String ORG_UNIT_CACHE_KEY = "X-OrgUnitCacheKey";

    /**
     * The four HTTP methods a request can use.
     */
    public enum RequestType
    {
        GET,
        POST,
        DELETE,
        PUT
    }

    /**
     * QUESTION_MARK starts a query and AMPERSAND separates its parameters; the EXCLUDE_ names are
     * parameter names joined after them.
     */
    public static class QUERY_STRINGS
    {
        public static final String QUESTION_MARK = "?";
        public static final String AMPERSAND = "&";
        public static final String EXCLUDE_UNASSIGNED = "excludeUnassigned";
        public static final String EXCLUDE_WITHOUT_MEDIA = "excludeWithoutMedia";
    }

    /**
     * Integer codes for the three media kinds, numbered 1 to 3.
     */
    public static class MEDIA_TYPE
    {
        public static final int IMAGE = 1;
        public static final int VIDEO = 2;
        public static final int AUDIO = 3;
    }

    public static class URLSMP1
    {
        // 3.19.30.12 BUILD //
        public static final String BASE_AUTH_URL = "https://mobileapi.photoservice.example/3.19.30.12/api/Photo";

        /**
         * Login uses the /api/Photo base, while the endpoints below use the /api/v1 base.
         */
        public static final String LOGIN_URL             = BASE_AUTH_URL + "/AuthenticateUser";

        public static final String BASE_REPAIR_ORDER_URL = "/RepairOrder";
        public static final String BASE_API_URL = "https://mobileapi.photoservice.example/3.19.30.12/api/v1";
        /**
         * Adding "s" gives the collection path .../api/v1/RepairOrders.
         */
        public static final String GET_ALL_REPAIR_ORDERS_URL    = BASE_API_URL + BASE_REPAIR_ORDER_URL + "s";
        /**
         * BASE_REPAIR_ORDER_URL is appended twice, giving .../api/v1/RepairOrder/RepairOrder.
         */
        public static final String GET_MEDIA_FOR_VIN_URL        = BASE_API_URL + BASE_REPAIR_ORDER_URL + BASE_REPAIR_ORDER_URL;


        public static final String BASE_MEDIA_URL               = "/Media";
        public static final String UPLOAD_MEDIA_URL             = BASE_API_URL + BASE_MEDIA_URL + "/UploadURLs";
        public static final String ADD_MEDIA_FILE               = BASE_API_URL + BASE_MEDIA_URL + "/AddMediaFile";
        public static final String DELETE_MEDIA_BY_ID_URL       = BASE_API_URL + BASE_MEDIA_URL + "/DeleteMediaFile";
        /**
         * This is built under the RepairOrder path, not under Media like the three constants
         * above.
         */
        public static final String TRANSFER_MEDIA_TO_ANOTHER_RO = BASE_API_URL + BASE_REPAIR_ORDER_URL + "/TransferMediaFiles";
    }

    public static class URLS
    {
        public static final String BASE_REPAIR_ORDER_URL = "/repairorder";
        public static final String BASE_MEDIA_URL = "/media";
        public static final String BASE_RECOMMENDATION_URL = "/recommendation";

        /**
         * No separator is added between the environment string and the domain, so any dot has to
         * come from the environment string itself.
         */
        public static final String BASE_AUTH_URL = "https://ssoapi." + APEnvironment.CURRENT_ENV_API_STRING + "photoservice.example" + "/auth";

        public static final String LOGIN_URL             = BASE_AUTH_URL + "/login";
        public static final String LOGOUT_URL            = BASE_AUTH_URL + "/logout";
        public static final String TOKEN_REFRESH_URL     = BASE_AUTH_URL + "/refresh";

        public static final String BASE_API_URL = "https://photosapi." + APEnvironment.CURRENT_ENV_API_STRING + "photoservice.example";

        /**
         * These endpoints repeat the path literals instead of using BASE_REPAIR_ORDER_URL and
         * BASE_MEDIA_URL, so editing those base constants does not change them.
         */
        public static final String GET_ALL_REPAIR_ORDERS_URL    = BASE_API_URL + "/repairorder";
        public static final String GET_REPAIR_ORDERS_FOR_VIN_URL= BASE_API_URL + "/repairorder/vin";
        public static final String GET_MEDIA_FOR_VIN_URL        = BASE_API_URL + "/media/vehicle";
        /**
         * UPLOAD_MEDIA_URL and DELETE_MEDIA_BY_ID_URL are the same string and differ only in the
         * request method used with them.
         */
        public static final String UPLOAD_MEDIA_URL             = BASE_API_URL + "/media";
        public static final String UPLOAD_IMAGE_URL             = BASE_API_URL + "/media/photo/repairorder";
        public static final String UPLOAD_VIDEO_URL             = BASE_API_URL + "/media/video/repairorder";
        public static final String UPLOAD_AUDIO_URL             = BASE_API_URL + "/media/audio/repairorder";
        public static final String DELETE_MEDIA_BY_ID_URL       = BASE_API_URL + "/media";
        public static final String MOVE_MEDIA_TO_NEW_ALBUM_URL = BASE_API_URL + "/media/transfer";
        public static final String DELETE_MEDIA_FOR_REPAIR_ORDER_URL = BASE_API_URL + "/media/repairorder";

    }


}
