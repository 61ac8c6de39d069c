/*
 * Lists the app's tabs, each tied to a fixed route string.
 */
package pro.branerio.app.ui.navigation

enum class AppTab(val route: String) {
    Home("home"),
    Live("live"),
    Vod("vod"),
    MyList("mylist"),
    Profile("profile"),
}
