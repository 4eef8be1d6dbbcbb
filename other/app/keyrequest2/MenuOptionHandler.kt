/*
 * Routes a menu choice to MainActivity: Reset and Keys call the activity's handlers, YubikeyTab
 * and Default do nothing, and the message argument is ignored.
 */
package app.keyrequest2

import org.evteno.acid.MainActivity

class MenuOptionHandler(private val activity: MainActivity): Function2<MenuOption, String, Unit> {

    override operator fun invoke(option: MenuOption, message: String) {
        when (option) {
            MenuOption.Reset -> activity.onResetSelected()
            MenuOption.YubikeyTab -> { }
            MenuOption.Keys -> {
                activity.onKeysSelected()
            }
            MenuOption.Default -> { }
        }
    }
}
