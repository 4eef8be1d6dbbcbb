package ui

/**
 * What MainActivity starts on arrival when its intent carries it as the MODE extra: BLE asks the
 * desktop reader for a key, QR opens the camera.
 */
enum class RequestKeyOption { BLE, QR }
