package com.google.zxing.client.android;

import java.util.HashMap;

/** Stand-in for the scanner's QRCodeReceiver (part of a modified zxing scanner): hears the text of each code read. */
public interface QRCodeReceiver {
    HashMap<String, String> qrCodeStringReceived(String qrCodeString);
}
