/*
 * Holds four enums, each of which pairs its constants with an int code returned by valueOf(), plus
 * one process-wide static slot for the current connection, scan, OTA and CS-block read state. The
 * setters are package-private, so only code in this package can change a state, while any code can
 * read it. Only the OTA pair is synchronized; the other three slots are plain static fields. Every
 * slot is null until its setter first runs.
 */
package com.ralrolio.windbine.ota;

public class State {

    /*States name define.*/
    public enum ConnectionState{
        /**
         * Codes run 0x00 to 0x06 in declaration order, so valueOf() equals ordinal() for every
         * constant here.
         */
        STATE_INVALID                (0x00),
        STATE_INIT                   (0x01),
        STATE_IDLE                   (0x02),
        STATE_CONNECTING             (0x03),
        STATE_CONNECTED              (0x04),
        STATE_DISCONNECTING          (0x05),
        STATE_CANCEL_CONNECTING      (0x06);

        private final int index;

        ConnectionState(final int index) {
            this.index = index;
        }

        /**
         * Instance overload with no argument: returns the constructor code, unlike the static
         * Enum.valueOf(String), which looks a constant up by name.
         */
        public int valueOf() {
            return index;
        }

    };

    public enum ScanState{
        STATE_SCAN_IDLE              (0x00),
        STATE_SCAN_SCANNING          (0x01),
        STATE_SCAN_CANCEL            (0x02);

        private final int index;

        ScanState(final int index) {
            this.index                       = index;
        }

        public int valueOf() {
            return index;
        }

    };

    /**
     * Codes run 0x00 to 0x1D in declaration order, so code and ordinal agree; append any new
     * constant with the next code to keep them equal.
     */
    public enum OtaState {
        STATE_OTA_IDLE                                 (0x00),
        STATE_OTA_INIT_READ_DATABASE                   (0x01),
        STATE_OTA_INIT_READ_VERSION                    (0x02),
        STATE_OTA_INIT_CONFIGURING_CCD                 (0x03),
        STATE_OTA_INIT_READ_BT_ADDRESS                 (0x04),
        STATE_OTA_INIT_READ_XTAL_TRIM                  (0x05),
        STATE_OTA_INIT_READ_CHALLENGE                  (0x06),
        STATE_OTA_INIT_READ_CURRENT_APP                (0x07),
        STATE_OTA_INIT_SET_CURRENT_APP                 (0x08),
        STATE_OTA_DATA_TRANSFER                        (0x09),
        STATE_OTA_PAUSE_DATA_TRANSFER                  (0x0A),
        STATE_OTA_RESET_TRANSFER_CTRL                  (0x0B),
        STATE_OTA_ABORT_DATA_TRANSFER                  (0x0C),
        STATE_OTA_SET_MODE                             (0x0D),
        STATE_OTA_SET_CURRENT_APP                      (0x0E),
        STATE_OTA_GET_CURRENT_APP                      (0x0F),
        STATE_OTA_WRITE_RESPONSE                       (0x10),
        STATE_OTA_SET_TRANSFER_CTRL                    (0x11),
        STATE_OTA_SET_TRANSFER_COMPLETE                (0x12),
        STATE_OTA_INIT_READ_IDENTITY_ROOT              (0x13),
        STATE_OTA_INIT_READ_ENCRYPTION_ROOT            (0x14),
        STATE_OTA_INIT_READ_BT_ADDRES_FROM_BL          (0x15),
        STATE_OTA_INIT_READ_XTAL_TRIM_FROM_BL          (0x16),
        STATE_OTA_INIT_READ_IDENTITY_ROOT_FROM_BL      (0x17),
        STATE_OTA_INIT_READ_ENCRPTION_APP_FROM_BL      (0x18),
        STATE_OTA_INIT_READ_CS_BLOCK                   (0x19),
        STATE_OTA_READ_CS_BLOCK                        (0x1A),
        STATE_OTA_READ_CS_BLOCK_PENDING                (0x1B),
        STATE_OTA_REFRESH_ATTRIBUTES                   (0x1C),
        STATE_OTA_RECONNECT_GATT                       (0x1D);

        /**
         * Adding a constructor to receive the index
         *
         * @param index
         */
        OtaState(final int index){
            this.index                         = index;
        }

        /**
         * Get the index
         *
         * @return
         */
        public int valueOf(){
            return index;
        }

        /**
         * Variable defining index
         */
        private final int index;

    };

    /**
     * Codes jump from 0x02 to 0x11, so valueOf() and ordinal() differ for the last two constants:
     * READ_CS_BLOCK_IDENTITY_ROOT has ordinal 3 but code 0x11 (17).
     */
    public enum ReadCsBlockState {
        READ_CS_BLOCK_BUILD_ID                         (0x00),
        READ_CS_BLOCK_BT_ADDRESS                       (0x01),
        READ_CS_BLOCK_XLST                             (0x02),
        READ_CS_BLOCK_IDENTITY_ROOT                    (0x11),
        READ_CS_BLOCK_ENCRYPTION_ROOT                  (0x12);

        /**
         * Adding a constructor to receive the index
         *
         * @param index
         */
        ReadCsBlockState(final int index){
            this.index                         = index;
        }

        /**
         * Get the index
         * @return
         */
        public int valueOf(){
            return index;
        }

        /**
         * Using enum to getNext next enum, if input enum is max, then return null.
         * @return
         */
        public ReadCsBlockState getNext(){
            // Steps by declaration order, not by code: BUILD_ID, BT_ADDRESS, XLST, IDENTITY_ROOT,
            // ENCRYPTION_ROOT, then null. For example, XLST (ordinal 2) returns values()[3], which
            // is IDENTITY_ROOT with code 0x11. values() builds a new array on each call.
            return ordinal() < values().length - 1
                    ? values()[ordinal()+1]
                    : null;
        }
        /**
         * Variable defining index
         */
        private int index;
    };

    /**
     * variable declare
     */
    private static ConnectionState       mConnectionState;
    /**
     * These static slots (the connection slot declared just above included) are shared by every
     * caller in the process and start as null.
     */
    private static ScanState             mScanState;
    private static OtaState              mOtaState;
    private static ReadCsBlockState      mReadCsBlockState;

    /**
     * Unsynchronized write, unlike setOtaState, so a reader on another thread has no visibility
     * guarantee.
     */
    static void setState(ConnectionState state){
        mConnectionState = state;
    }

    public static ConnectionState getState(){
        return mConnectionState;
    }

    static void setScanState(ScanState state){
        mScanState = state;
    }

    public static ScanState getScanState(){
        return mScanState;
    }

    /**
     * Both OTA accessors lock on State.class, so a thread calling getOtaState sees the last value
     * another thread stored with setOtaState.
     */
    static synchronized void setOtaState(OtaState state){
        mOtaState = state;
    }

    public static synchronized OtaState getOtaState(){
        return mOtaState;
    }

    static void setReadCsBlockState(ReadCsBlockState state){
        mReadCsBlockState = state;
    }

    public static ReadCsBlockState getReadCsBlockState(){
        return mReadCsBlockState;
    }
}
