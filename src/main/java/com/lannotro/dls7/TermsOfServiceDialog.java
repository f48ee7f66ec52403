/*
 * Shows native dialogs with the terms_of_service layout. It passes the title, message and three
 * button labels to FTTNativeDialog.showCustomDialog, together with the scrolling text view and
 * three button view IDs.
 */
package com.lannotro.dls7;

import com.lannotro.ftt.FTTNativeDialog;

public class TermsOfServiceDialog extends FTTNativeDialog
{
    @Override
    public void ShowNativeDialog(String sTitle,String sMessage,String sButton1,String sButton2,String sButton3)
    {
        FTTNativeDialog.showCustomDialog(sTitle, sMessage, sButton1, sButton2, sButton3, R.layout.terms_of_service, R.id.textViewWithScroll, R.id.TOSbutton1, R.id.TOSbutton2, R.id.TOSbutton3) ;
    }
}
