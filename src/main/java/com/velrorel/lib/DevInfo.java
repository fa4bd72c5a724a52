/*
 * Detects the device model once from Build fields and caches it as an integer code. It also offers
 * helpers that compare the SDK level with fixed API thresholds, map the cached code to a label,
 * and test hardware and build strings. getModel fills the cache lazily on its first call, and init
 * only forces that call. btProcessExitOnDisable combines the SDK level, the release string,
 * U.isCyanogenmod() and the cached model into one per-device flag.
 */
package com.velrorel.lib;

import android.os.Build;

public final class DevInfo
{
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final String releaseVersion = Build.VERSION.RELEASE;
    public static final String buildHost = Build.HOST;

    public static final int VerKW = 20;
    public static final int verK = 19;

    public static final int verMini     = 17;
    public static final int verJmr1     = 17;
    public static final int verJmr2     = 18;

    public static final int verL        = 21;
    /**
     * These follow from verL: verLmr1 is 22, verM is 23 and verN is 24, the levels that
     * isAndroidMAbove and isAndroidNAbove check.
     */
    public static final int verLmr1     = verL+1;
    public static final int verM        = verLmr1+1;
    public static final int verN        = verM+1;


    /**
     * Used by getModel to log manufacturer and model on every call while D.on is set, not just on
     * the first detection.
     */
    static D logger = new D("DevInfo");

    /**
     * Marks that detection has not run yet; mModel starts here and getModel replaces it on its
     * first call.
     */
    public static final int invalidModel=-1;

    /**
     * Codes returned by getModel. A matched manufacturer whose hardware string fits no test gets
     * that brand's Others code, and an unmatched manufacturer keeps unknownModel.
     */
    public static final int lgNexus5 = 0;
    public static final int lgG2 = 1;
    public static final int htcOneM7 = 2;
    public static final int lgOthers = 3;
    public static final int htcOthers = 4;
    public static final int ssNexus10 = 5;
    public static final int ssOthers = 6;
    public static final int motoNexus6 = 7;
    public static final int motoOthers = 8;
    public static final int htcNexus9 = 9;
    public static final int huaweiNexus6p = 10;
    public static final int huaweiOthers = 11;
    public static final int ggPixel = 12;
    public static final int ggPixelXL = 13;
    public static final int ggPixelC = 14;
    public static final int ggOthers = 15;
    public static final int lgNexus5X = 16;

    public static final int unknownModel=1000;

    /**
     * Written only by getModel. Once it leaves invalidModel it is never reset, so the Build fields
     * are examined once per process.
     */
    private static int mModel = invalidModel;

    /**
     * Warms the model cache so later getModel calls return the stored code; it returns true
     * whenever getModel returns.
     */
    public static boolean init()
    {
        getModel();

        return true;
    }

    /**
     * For sdkVersion 23 or higher the result is true on every device. Below 23 it is true only
     * when U.isCyanogenmod() is false, the release is exactly "4.4.4" or the level is at least 21,
     * and the model is one of the five codes in the first case group. E.g. level 22 with lgNexus5
     * gives true, level 22 with lgG2 gives false, and level 19 with release "4.4.3" gives false
     * without consulting the model.
     */
    public static boolean btProcessExitOnDisable()
    {
        // Android M and above always report true
        boolean ret = true;
        if (sdkVersion < verM)
        {
            ret = false;
            if (!U.isCyanogenmod() && ("4.4.4".equals(releaseVersion) || sdkVersion >= verL))
            {
                final int cm = getModel();
                switch (cm) {
                    case lgNexus5:
                    case htcNexus9:
                    case motoNexus6:
                    case ssNexus10:
                    case huaweiNexus6p:
                        ret = true;
                        break;
                    // These cases and the default all leave ret false.
                    case lgG2:
                    case htcOneM7:
                    case lgOthers:
                    case htcOthers:
                        break;
                    default:
                        break;
                }
            }
        }

        return ret;
    }

    public static boolean isAndroidMAbove()
    {
        return sdkVersion >= verM;
    }

    public static boolean isAndroidNAbove()
    {
        return sdkVersion >= verN;
    }

    /**
     * Maps the cached code to a label. unknownModel has its own label, and any code without a case
     * here yields "undetectedModel".
     */
    public static String getModelName()
    {
        final int cm=getModel();
        String ret;
        switch(cm)
        {
            case lgNexus5:
                ret = "lgNexus5";
                break;

            case huaweiNexus6p:
                ret="huaweiNexus6p";
                break;

            case huaweiOthers:
                ret="huaweiOthers";
                break;

            case lgG2:
                ret="lgG2";
                break;

            case htcOneM7:
                ret="htcOneM7";
                break;

            case ssNexus10:
                ret="ssNexus10";
                break;

            case motoNexus6:
                ret="motoNexus6";
                break;

            case htcNexus9:
                ret="htcNexus9";
                break;

            case ggPixel:
                ret = "ggPixel";
                break;

            case ggPixelXL:
                ret = "ggPixelXL";
                break;

            case ggPixelC:
                ret = "ggPixelC";
                break;

            case ggOthers:
                ret = "ggOthers";
                break;

            case lgNexus5X:
                ret = "lgNexus5X";
                break;

            case lgOthers:
                ret = "logOthers";
                break;

            case htcOthers:
                ret="htcOthers";
                break;

            case ssOthers:
                ret="ssOthers";
                break;

            case unknownModel:
                ret="unknownModel";
                break;

            default:
                ret="undetectedModel";
                break;
        }

        return ret;
    }

    public static int getModel()
    {
        if(D.on)
        {
            logger.l("getModel", "Manufacture:"+Build.MANUFACTURER+", Model:"+Build.MODEL);
        }
        // unknownModel is stored before any test, so a manufacturer that matches none of the
        // branches below stays unknownModel.
        if(mModel==invalidModel)
        {
            mModel=unknownModel;

            // Only the manufacturer is upper-cased. HARDWARE and MODEL are compared
            // case-sensitively, by exact equality in some tests and by prefix in most.
            String brand=Build.MANUFACTURER.toUpperCase();
            if("LGE".equals(brand))
            {
                if("hammerhead".equals(Build.HARDWARE))
                {
                    mModel = lgNexus5;
                } else if("bullhead".equals(Build.HARDWARE))
                {
                    mModel = lgNexus5X;
                } else if("g2".equals(Build.HARDWARE))
                {
                    mModel = lgG2;
                } else
                {
                    mModel = lgOthers;
                }
            } else if("HTC".equals(brand))
            {
                // Within a brand the first matching test wins. E.g. hardware starting with "m7"
                // selects htcOneM7 even when MODEL is "Nexus 9".
                if(Build.HARDWARE.startsWith("m7"))
                {
                    mModel = htcOneM7;
                }else
                if(Build.MODEL.equals("Nexus 9"))
                {
                    mModel = htcNexus9;
                } else
                {
                    mModel = htcOthers;
                }
            } else if("SAMSUNG".equals(brand))
            {
                if(Build.HARDWARE.startsWith("manta"))
                {
                    mModel = ssNexus10;
                } else
                {
                    mModel = ssOthers;
                }
            } else if("MOTOROLA".equals(brand))
            {
                if(Build.HARDWARE.startsWith("shamu"))
                {
                    mModel = motoNexus6;
                } else
                {
                    mModel = motoOthers;
                }
            } else if("HUAWEI".equals(brand))
            {
                if(Build.HARDWARE.startsWith("angler"))
                {
                    mModel = huaweiNexus6p;
                } else
                {
                    mModel = huaweiOthers;
                }
            } else if("GOOGLE".equals(brand))
            {
                if(Build.HARDWARE.startsWith("dragon"))
                {
                    mModel = ggPixelC;
                }else
                if(Build.HARDWARE.startsWith("marlin"))
                {
                    mModel = ggPixel;
                }else
                if(Build.HARDWARE.startsWith("sailfish"))
                {
                    mModel = ggPixelXL;
                } else
                {
                    mModel = ggOthers;
                }
            }
        }

        return mModel;
    }

    /**
     * True when the lower-cased hardware string starts with "mt", is longer than four characters
     * and has a digit 1-9 at index 2. E.g. "mt6735" passes, "mt0123" fails on the '0', and "mt12"
     * fails on length.
     */
    public static boolean isMTKPlatform()
    {
        String h=Build.HARDWARE.toLowerCase();
        boolean ret=false;
        if(h.startsWith("mt") && h.length()>4)
        {
            char c=h.charAt(2);
            if('1'<=c && c<='9')
            {
                ret=true;
            }
        }

        return ret;
    }

    public static boolean hasBuiltInRootApp()
    {
        // The HOST test ignores case but needs the whole string to match, while the DISPLAY and
        // PRODUCT tests are case-sensitive prefix checks.
        return Build.HOST.compareToIgnoreCase("cyanogenmod") == 0
                || Build.DISPLAY.startsWith("cyanogenmod")
                || Build.PRODUCT.startsWith("lineage_")
                || Build.DISPLAY.startsWith("lineage_");
    }


}
