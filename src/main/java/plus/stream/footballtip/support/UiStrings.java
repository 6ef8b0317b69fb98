/*
 * Holds fixed English labels and messages as public static fields that are not final. Any code can
 * reassign them at runtime, and every reader then sees the new value.
 */
package plus.stream.footballtip.support;

public class UiStrings {
    public static String howToPlay = "How to play";
    public static String chatWithPlayers = "Chat with players";
    public static String monthlyRanking = "Monthly ranking";
    public static String history = "History";
    public static String statistic = "Statistic";
    public static String howToHitJackpot = "How to hit jackpot";
    public static String buyTipOfTheDay = "Buy tip for a match of the day";
    public static String tipResultsList = "List of TIP's results";
    public static String joinChatting = "Join chatting";
    public static String sendGiftCombo = "Send a combo of gifts";
    public static String coinsForTipsAndGames = "Coins to get tips, play game and more";
    /**
     * This is message text only; nothing here checks a username's length or characters.
     */
    public static String usernameRule = "Length from 5 to 80 and must not contain any special characters";
    /**
     * The embedded quotes are escaped so that Setting appears in quotes in the message.
     */
    public static String enrolmentSuccessMessage = "Successful enrolment! Match happening is updated and you can hide notifications by tapping \"Setting\"";
    public static String errorMessage = "There was an error.";
}
