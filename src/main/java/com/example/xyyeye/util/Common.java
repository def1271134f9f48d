package com.example.xyyeye.util;

/**
 * The value starts empty and stays until the next assignment.
 */
public class Common {
    // Text for the next Dialogaddweixin / Tipsdialog; set it right before building the dialog.
    public static String dialogcontent = "";
}
