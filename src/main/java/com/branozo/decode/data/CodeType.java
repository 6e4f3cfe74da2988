/*
 * String constants shared by the decoder and its callers: symbology labels that DecodeThread
 * attaches to each result, three-digit app codes, query and delete operation names, and
 * single-digit codes.
 */
package com.branozo.decode.data;

public class CodeType {
    public static final String BAR_TYPE = "BARCODE";
    public static final String CARD_APP_CODE = "004";
    public static final String CARDCODE_QUERY = "cardcode_query";
    public static final String CODEAPP_QUERY = "codeapp_query";
    public static final String DM_TYPE = "DMCODE";
    public static final String EAN_TYPE = "EAN13";
    /**
     * ERROR_CODE and SCAN_CODE hold the same value "0", so comparing a value against them cannot
     * tell the two apart.
     */
    public static final String ERROR_CODE = "0";
    public static final String FW_APP_CODE = "002";
    public static final String FW_QUERY = "fangWei_query";
    public static final String HISTORY_CODE = "2";
    public static final String HISTORY_DEL = "history_del";
    public static final String HISTORY_QUERY = "history_query";
    public static final String INPUT_CODE = "1";
    public static final String M_APP_CODE = "006";
    public static final String OTH_APP_CODE = "000";
    public static final String QR_TYPE = "QRCODE";
    public static final String SCAN_CODE = "0";
}
