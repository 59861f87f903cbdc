/*
 * Builds and shows a cancellable AlertDialog holding one EditText, and passes the entered text to
 * OnConfirmCallback when the positive button is pressed. The two helpers only choose string
 * resources and the input type.
 */
package com.ralrolio.windbine.utillity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ralrolio.windbine.R;

/**
 * AlertDialog factory class, used to show all kinds of dialog
 *
 */

public class DialogFactory {

    public static void showNameEditDialog(Context context , OnConfirmCallback callback){

        showDialog(context, R.string.name_dialog_title, R.string.name_dialog_message, R.string.dialog_confirm, InputType.NORMAL, callback);
    }

    public static void showCodeEditDialog(Context context , OnConfirmCallback callback){

        showDialog(context, R.string.code_dialog_title, R.string.code_dialog_message, R.string.dialog_confirm, InputType.NUMBER, callback);
    }

    /**
     * title, message and confirm are string resource ids. The cancel button has no listener, so
     * cancelling, Back or touching outside never invokes the callback.
     */
    public static void showDialog(Context context, int title, int message, int confirm, InputType inputType, final OnConfirmCallback callback){

        final EditText editText = new EditText(context);
        editText.requestFocus();
        switch(inputType){
            case NUMBER:
                // TYPE_CLASS_NUMBER limits the keyboard to digits; NORMAL keeps the EditText's
                // default input type.
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case NORMAL:
            default:
                break;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setCancelable(true)
                .setPositiveButton(confirm,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Text is read at click time and passed on unchecked, so it may be an
                        // empty string.
                        String str = editText.getText().toString();
                        callback.onConfirm(str);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel,null)
                .show();
        // Focus is requested again once show() has attached the EditText to the dialog window.
        editText.requestFocus();
    }

    public interface OnConfirmCallback{
        void onConfirm(String content);
    }

    public enum InputType{
        NORMAL,
        NUMBER,
    }
}
