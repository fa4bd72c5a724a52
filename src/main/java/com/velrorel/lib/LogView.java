/*
 * Keeps a fixed number of status lines and a growing list of time-stamped log lines, and renders
 * both into one TextView. Status lines come first, then a separator, then the logs with the newest
 * first. Each rendered line is colored by searching it for the localized error or warning prefix:
 * red for error, dark yellow for warning, otherwise dark green. Setters and adders only change
 * memory; nothing appears until show runs, and show rebuilds the whole text each time.
 */
package com.velrorel.lib;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.velrorel.btpluginhidd.R;

import java.util.ArrayList;
import java.util.List;

public final class LogView
{
    private final Activity mAt;
    private final int mTextViewId;
    private List<String> mLogs;
    private final String[] mTopStatus;

    /**
     * Shared by every instance and filled from resources by the first constructor. The addError
     * and addWarning calls and the coloring in show depend on these being set.
     */
    private static String error = null;
    private static String warning = null;
    private static final int darkGreen = Color.argb(255, 51, 102, 0);
    private static final int darkYellow = Color.argb(255, 153, 153, 0);

    public LogView(Activity at, int textViewId, int linesTopStatus)
    {
        mLogs = new ArrayList<String>();
        mAt=at;
        mTextViewId =textViewId;

        if(error==null)
        {
            error = at.getString(R.string.Error) + "! ";
            warning = at.getString(R.string.Warning) + "! ";
        }

        // linesTopStatus fixes the number of slots. Setters ignore indexes outside that range, and
        // show skips slots that are still null.
        mTopStatus = new String[linesTopStatus];
    }

    /**
     * A null or empty state leaves the slot unchanged, so these setters cannot blank a line once
     * it has been set.
     */
    public void setStateLine(int lineIndex, String state)
    {
        if(lineIndex>=0 && lineIndex< mTopStatus.length && state!=null && !state.isEmpty())
        {
            mTopStatus[lineIndex]=state;
        }
    }

    public void setStateLineError(int lineIndex, String state)
    {
        if(lineIndex>=0 && lineIndex< mTopStatus.length && state!=null && !state.isEmpty())
        {
            mTopStatus[lineIndex]=error+state;
        }
    }

    public void setStateLineWarning(int lineIndex, String state)
    {
        if(lineIndex>=0 && lineIndex< mTopStatus.length && state!=null && !state.isEmpty())
        {
            mTopStatus[lineIndex]=warning+state;
        }
    }

    private String getTime()
    {
        Time t=new Time();
        t.setToNow();
        // Yields an "HH:MM:SS " prefix with a trailing space; e.g. 9:05:03 becomes "09:05:03 ".
        return String.format("%02d:%02d:%02d ", t.hour, t.minute, t.second);
    }

    public LogView clear()
    {
        mLogs.clear();
        return this;
    }

    public LogView addError(int resId)
    {
        addStr(error, mAt.getString(resId));
        return this;
    }

    public LogView addWarning(int resId)
    {
        addStr(warning, mAt.getString(resId));
        return this;
    }

    public LogView addError(String log)
    {
        addStr(error, log);
        return this;
    }

    public LogView addWarning(String log)
    {
        addStr(warning, log);
        return this;
    }

    ///add log without protect duplicated entry
    public LogView add(String log)
    {
        // Null or empty input is ignored, and the time stamp is placed before the text.
        if(log!=null && !log.isEmpty())
        {
            mLogs.add(getTime()+log);
        }
        return this;
    }

    public LogView add(int logId)
    {
        add(mAt.getString(logId));
        return this;
    }

    ///scans all logs, costly!
    private boolean findDup(String minuteTime, String log)
    {
        boolean ok=false;
        for(String l : mLogs)
        {
            if(l.startsWith(minuteTime) && l.contains(log))
            {
                ok=true;
                break;
            }
        }

        return ok;
    }

    /**
     * The time stamp goes before the prefix, so the prefix is not at the start of the stored line;
     * show locates it with contains.
     */
    private void addStr(String prefix, String log)
    {
        if(log!=null && !log.isEmpty()) {
            mLogs.add(getTime()+prefix+log);
        }
    }

    public LogView show()
    {
        TextView tv=((TextView)mAt.findViewById(mTextViewId));
        tv.setText("");
        boolean needSep=false;
        int i;

        //status lines
        for(String s : mTopStatus)
        {
            if(s!=null && !s.isEmpty())
            {
                ForegroundColorSpan fcs;
                // Error wins when a line contains both prefixes. Any line whose text contains a
                // prefix is colored the same way.
                if(s.contains(error))
                {
                    fcs = new ForegroundColorSpan(Color.RED);
                }else if(s.contains(warning))
                {
                    fcs = new ForegroundColorSpan(darkYellow);
                } else
                {
                    fcs = new ForegroundColorSpan(darkGreen);
                }

                SpannableString scs=new SpannableString(s+'\n'); //set color
                scs.setSpan(fcs, 0, scs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.append(scs);
                needSep=true;
            }
        }

        // The separator is drawn only when at least one status line was shown and at least one log
        // exists.
        if(needSep && mLogs.size()>0)
        {
            tv.append("_______________________________\n");
        }

        //logs
        for(i= mLogs.size()-1; i>=0;--i)
        {
            // Walks from the last added entry, so the newest log sits directly under the status
            // block.
            String sl= mLogs.get(i);
            ForegroundColorSpan fcs;
            if(sl.contains(error))
            {
                fcs = new ForegroundColorSpan(Color.RED);
            }else if(sl.contains(warning))
            {
                fcs = new ForegroundColorSpan(darkYellow);
            } else
            {
                fcs = new ForegroundColorSpan(darkGreen);
            }

            SpannableString scs=new SpannableString(sl+'\n'); //set color
            scs.setSpan(fcs, 0, scs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.append(scs);
        }

        return this;
    }

    public String getText()
    {
        TextView tv=((TextView)mAt.findViewById(mTextViewId));
        // Returns the displayed text as a plain string, without its color spans.
        SpannableStringBuilder sb = (SpannableStringBuilder)(tv.getText());
        return sb.toString();
    }

}
