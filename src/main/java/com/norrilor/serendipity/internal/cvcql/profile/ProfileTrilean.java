package com.norrilor.serendipity.internal.cvcql.profile;

/**
 * Trilean of Profile Belongs
 */
public enum ProfileTrilean {
    TRUE, FALSE, INDETERMINATE;

    /**
     * @param profileTrilean ProfileTrilean
     * @return -1 indeterminate, 0 false, 1 true
     */
    public static int getProfileTrilean(final ProfileTrilean profileTrilean) {
        switch (profileTrilean) {
            case TRUE:
                return 1;
            case FALSE:
                return 0;
            case INDETERMINATE:
            default:
                return -1;
        }
    }

    /**
     * @param number true = 1, false = 0, Indeterminate everything else
     * @return ProfileTrilean
     */
    public static ProfileTrilean getProfileTrilean(final int number) {
        switch (number) {
            case 1:
                return TRUE;
            case 0:
                return FALSE;
            default:
                return INDETERMINATE;
        }
    }

    /**
     * @param belongs whether the profile belongs
     * @return TRUE or FALSE
     */
    public static ProfileTrilean getProfileTrilean(final boolean belongs) {
        return belongs ? TRUE : FALSE;
    }
}
