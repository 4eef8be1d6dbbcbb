package app.protection

/**
 * Made by the factory once a protection server address is set.
 */
interface ProtectionManager
