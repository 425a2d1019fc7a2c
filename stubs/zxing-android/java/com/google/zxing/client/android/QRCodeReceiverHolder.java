package com.google.zxing.client.android;

/** Stand-in for the scanner's QRCodeReceiverHolder: the receiver the scanner hands what it reads to. */
public final class QRCodeReceiverHolder {
    public static QRCodeReceiver qrCodeReceiver;

}
