package ui

import com.google.mlkit.vision.barcode.BarcodeScanner

/**
 * Holds the screen's QR-only barcode scanner.
 */
class ScannerClient(val scanClient: BarcodeScanner)
