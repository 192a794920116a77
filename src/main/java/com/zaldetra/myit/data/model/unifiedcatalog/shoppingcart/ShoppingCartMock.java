/*
 * Sample cart JSON with TITLE inlined, used as a fixed document for exercising cart parsing.
 */
package com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart;

/**
 * {@link ShoppingCart} JSON test example
 */
public class ShoppingCartMock {
    /**
     * Spliced into JSON as the cart title, so a cart parsed from it has a title equal to this
     * constant.
     */
    public static final String TITLE = "default";

    /**
     * One default cart with two items, both with sourceType SBE and externalId 704. The first has
     * quantity 4 and a requestIds map from "404" to "1016" and from "406" to "1017". The second
     * has quantity 1 and no requestIds. Dates are epoch milliseconds given as JSON numbers.
     */
    public static final String JSON = "{\n" +
            "  \"id\": \"48ad07d3-7a9b-48f8-b45f-e9d83d6ba116\",\n" +
            "  \"title\": \"" + ShoppingCartMock.TITLE + "\",\n" +
            "  \"items\": [\n" +
            "    {\n" +
            "      \"id\": \"36ea5182-4c19-4dac-8d41-a6650b4422c5\",\n" +
            "      \"content\": {" +
            "               \"externalId\":\"704\"," +
            "               \"oboUser\":{\"email\":\"sam.sample@mail.example\",\"firstName\":\"Sam\",\"isMyself\":false,\"lastName\":\"Sample\",\"phone\":\"1 555 555-0100 (00)\",\"userId\":\"Sam\"}," +
            "               \"quantity\":4," +
            "               \"removedBundleItems\":[]," +
            "               \"sourceType\":\"SBE\",\n" +
            "               \"requestIds\": { \"404\": \"1016\", \"406\": \"1017\"}" +
            "       },\n" +
            "      \"createDate\": 1499441187193,\n" +
            "      \"modifiedDate\": 1499442179973\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"31d1d8b4-d570-4cbc-80a7-e9ebb72ea48c\",\n" +
            "      \"content\": {\"externalId\":\"704\",\"oboUser\":{\"email\":\"sam.sample@mail.example\",\"firstName\":\"Sam\",\"isMyself\":false,\"lastName\":\"Sample\",\"phone\":\"1 555 555-0100 (00)\",\"userId\":\"Sam\"},\"quantity\":1,\"removedBundleItems\":[],\"sourceType\":\"SBE\"},\n" +
            "      \"createDate\": 1499441205803,\n" +
            "      \"modifiedDate\": 1499441205803\n" +
            "    }\n" +
            "  ],\n" +
            "  \"default\": true,\n" +
            "  \"createDate\": 1499441187193,\n" +
            "  \"modifiedDate\": 1499441187193\n" +
            "}";
}
