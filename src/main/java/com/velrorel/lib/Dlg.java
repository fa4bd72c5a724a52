package com.velrorel.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velrorel.btpluginhidd.R;

/**
 * Wraps an AlertDialog.Builder whose title follows the message type and whose buttons follow the
 * dialog type. The constructor fixes title and icon; each show call sets the message, in most
 * overloads installs the buttons, and then displays the dialog.
 */
public final class Dlg
{
    public enum Type
    {
        ok,
        ok_cancel,
        yes_no,
    }

    public enum MsgType
    {
        info,
        warning,
        success,
        error,
    }

    final Type mDlgType;
    final MsgType mMsgType;

    /**
     * info and success share the Notice title. The default branch is reached by none of the four
     * constants.
     */
    private int getTitleId()
    {
        int title;

        switch(mMsgType)
        {
            case info:
            case success:
                title = R.string.Notice;
                break;

            case warning:
                title = R.string.Warning;
                break;

            case error:
                title = R.string.Error;
                break;
            default:
                title = R.string.empty;
                break;
        }

        return title;
    }

    public Dlg(Context ct, Dlg.Type dt, Dlg.MsgType mt)
    {
        mMsgType = mt;

        mDlgType = dt;
        mAdb = new AlertDialog.Builder(ct);
        mAdb.setTitle(getTitleId());
        mAdb.setIcon(R.drawable.ic_launcher);
    }

    AlertDialog.Builder mAdb;

    /**
     * ok and ok_cancel dialogs can be cancelled with the back key, while yes_no cannot. One
     * listener serves every button, so it must tell them apart by the button argument it receives.
     */
    private void setAlertDlgButton(DialogInterface.OnClickListener listener)
    {
        switch(mDlgType)
        {
            case ok:
                mAdb.setCancelable(true);
                mAdb.setPositiveButton(android.R.string.ok, listener);
                break;

            case ok_cancel:
                mAdb.setCancelable(true);
                mAdb.setPositiveButton(android.R.string.ok, listener);
                mAdb.setNegativeButton(android.R.string.cancel, listener);

                break;

            case yes_no:
                mAdb.setCancelable(false);
                mAdb.setPositiveButton(android.R.string.yes, listener);
                mAdb.setNegativeButton(android.R.string.no, listener);
                break;

            default:
                break;
        }
    }

    /**
     * Installs no buttons, so the dialog shows whatever buttons earlier show calls added to this
     * builder, or none.
     */
    public void show(String msg)
    {
        mAdb.setMessage(msg);
        mAdb.show();
    }
    public void show(int msgId)
    {
        mAdb.setMessage(msgId);
        // With a null listener, a button click only dismisses the dialog.
        setAlertDlgButton(null);
        mAdb.show();
    }

    public void show(String msg, DialogInterface.OnClickListener listener)
    {
        mAdb.setMessage(msg);
        setAlertDlgButton(listener);
        mAdb.show();
    }
    public void show(int msgId, DialogInterface.OnClickListener listener)
    {
        mAdb.setMessage(msgId);
        setAlertDlgButton(listener);
        mAdb.show();
    }

}
