/*
 * Runs a text dungeon game on one Android screen. A background task draws each room as a grid of
 * characters, walks the player in and out, and asks a riddle or other challenge in each room,
 * while the UI thread only shows text and collects typed lines. Text reaches the screen through
 * publishProgress. Answers come back through a TextWatcher that sets submittedText and a volatile
 * flag, which input() polls. Room number, coins, health and sword live in fields shared by both
 * threads and are saved to SharedPreferences after each room, so a new screen goes on from the
 * last save. A menu reset and a death both set the reset flag, which makes the game loop restore
 * the defaults and show the intro before the next room.
 */
package com.wordpress.talriza.dungeon;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CancellationException;

/**
 * The fields below are shared by the UI thread (onCreate, the TextWatcher, the menu) and the game
 * thread in BackgroundTask. Apart from the one-off setup in onCreate, only the game thread changes
 * the game state.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * One preferences file stores four keys: "room", "coins", "health" and "hasSword". onCreate
     * reads them, and the menu reset, gameLoop and askQuestion write them.
     */
    String PREFS_NAME = "DungeonScoutPrefs";
    /**
     * A single Editor is kept for the life of the screen and used by both the menu and the game
     * thread. Values put by any of them are written out by whichever apply() runs next.
     */
    SharedPreferences.Editor editor;

    /**
     * room counts the rooms passed, starting at 1, and is only shown and saved. It does not choose
     * which challenge is asked; roomInt in gameLoop does that.
     */
    int room;
    int coins;
    /**
     * health starts at 3. Challenges take it down one at a time, and the game ends once it reaches
     * 0 or less. The shop can raise it one step at a time up to 6.
     */
    int health;
    boolean hasSword;

    /**
     * Collects the characters of one room frame on the game thread, so the whole grid goes to the
     * screen in a single update rather than one update per cell.
     */
    String textBuffer;
    /**
     * The last submitted line without its newline. It is written before textSubmitFinished so that
     * the volatile write publishes it to the game thread.
     */
    String submittedText;
    /**
     * Written by the UI thread in the TextWatcher and polled by the game thread in input().
     * Volatile, so that the polling loop sees the write however long it has waited.
     */
    volatile boolean textSubmitFinished;

    TextView mainTextView;
    EditText mainEditText;

    /**
     * Grid size of a room in characters. The door positions in drawRoom (columns 10 to 12 and row
     * 5) are fixed numbers and do not follow these values.
     */
    int roomRows = 11;
    int roomColumns = 24;

    /**
     * Set by the menu reset or by a death. gameLoop tests it once per room pass, so a menu reset
     * takes effect only after the current room has played out.
     */
    boolean reset = false;

    /**
     * Challenge numbers whose room is drawn without an NPC.
     */
    List<Integer> noNPCRooms = new ArrayList<Integer>();

    Random rand = new Random();

    /**
     * Kept so that onDestroy can cancel the game thread.
     */
    BackgroundTask backgroundTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Defaults match the reset values: room 1, no coins, 3 health, no sword. A first launch
        // therefore starts like a reset game, except that no intro is shown.
        editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();

        room = 1;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        room = settings.getInt("room", 1);
        coins = settings.getInt("coins", 0);
        health = settings.getInt("health", 3);
        hasSword = settings.getBoolean("hasSword", false);

        mainTextView = findViewById(R.id.mainTextView);
        mainEditText = findViewById(R.id.mainEditText);

        // The same font is set on both views, so the grid, the walls and the stats line up in
        // columns.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/PTM55FT.ttf");
        mainTextView.setTypeface(myTypeface);
        mainEditText.setTypeface(myTypeface);

        // Challenge 5 (spikes) and challenge 14 (the empty room) have no one in them.
        noNPCRooms.addAll(Arrays.asList(5, 14));

        // Must be empty before the task starts, because printB appends to it.
        textBuffer = "";

        mainEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // a trailing newline submits the typed text, which is stored without it
                if (s.length() > 0) {
                    // The setText("") below calls back into this method with an empty s, and the
                    // length check above passes over that call.
                    if (s.subSequence(s.length()-1, s.length()).toString().equalsIgnoreCase("\n")) {
                        // submittedText is set before the flag, so that once input() sees the flag
                        // it also sees the new text.
                        submittedText = s.subSequence(0, s.length()-1).toString();
                        textSubmitFinished = true;
                        // Clearing the field means the next line starts empty, so an earlier
                        // answer is not submitted again with the next Enter.
                        mainEditText.setText("");
                    }
                }
            }


        });

        // Started last, after the prefs are loaded, textBuffer is set and the watcher is attached,
        // because the game thread uses all of them at once. It gets a pool thread, so that it
        // starts while the game of a destroyed screen is still ending.
        backgroundTask = new BackgroundTask();
        backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // The game never ends by itself, so it is cancelled with its screen and ends at its next
        // input(). A new screen goes on from the saved prefs.
        backgroundTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The defaults are written to the prefs at once, but the running game keeps its own fields
        // until gameLoop reaches its reset branch at the end of the current room.
        if (id == R.id.action_reset) {
            editor.putInt("room", 1);
            editor.putInt("coins", 0);
            editor.putInt("health", 3);
            editor.putBoolean("hasSword", false);
            editor.apply();
            // Read by the game thread in the while condition of gameLoop, which ends the room loop
            // and leads into the reset branch.
            reset = true;
            Toast.makeText(getApplicationContext(), "Game will reset after you leave the room", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs the whole game off the UI thread, and gameLoop ends only by the exception that input()
     * throws once the task is cancelled, so onPostExecute never runs. Every screen change goes
     * through publishProgress, whose onProgressUpdate runs on the UI thread.
     */
    private class BackgroundTask extends AsyncTask<String, String, String> {

        protected void onPreExecute(){}

        /**
         * gameLoop loops forever, so the return below is reached only if gameLoop returns
         * normally. Cancellation leaves by the CancellationException thrown from input().
         */
        protected String doInBackground(String... params) {
            gameLoop();
            return "Executed";
        }

        protected void onPostExecute(String result){}

        /**
         * str[0] is a command and str[1], where present, is its text. Updates run on the UI thread
         * in the order they were published, so a RESET followed by a RENDER clears the screen and
         * then draws.
         */
        protected void onProgressUpdate(String... str){
            switch (str[0]) {
                case "RESET":
                    mainTextView.setText("");
                    break;
                case "RENDER":
                    // Appends rather than replaces, so successive print calls build up the screen
                    // until the next RESET.
                    String newOutput = mainTextView.getText() + str[1]; // buffer

                    mainTextView.setText(newOutput);
                    break;
                case "INPUT":
                    // Prepares the field for an answer. The soft keyboard is set to stay visible
                    // only when the field actually took focus.
                    mainEditText.setText("");
                    mainEditText.setHint("> ");
                    if (mainEditText.requestFocus()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * An interrupt, such as the one from cancel(true), only cuts a wait short. The game
         * notices cancellation through isCancelled() in input(), not here.
         */
        void sleep(int time){
            try {
                Thread.sleep(time); // millis
            } catch (InterruptedException e) {}
        }
        /**
         * Posts one piece of text and then, if frameTime is positive, waits that many
         * milliseconds. With 100, each line shows about a tenth of a second after the one before
         * it.
         */
        void print(String text, boolean newLine, int frameTime){
            if (newLine) {
                text = text + "\n";
            }
            publishProgress("RENDER", text);
            if (frameTime > 0) {
                sleep(frameTime);
            }
        }
        /**
         * The literal "RENDER" is a command, not text: it flushes the buffer to the screen in one
         * update and empties it. The text "RENDER" itself can therefore never be buffered. Any
         * other text is appended, with a newline if asked.
         */
        void printB(String text, boolean newLine, int frameTime) {
            if (text.equals("RENDER")) {
                publishProgress("RENDER", textBuffer);
                textBuffer = "";
            } else {
                if (newLine) {
                    text = text + "\n";
                }
                textBuffer = textBuffer + text;
            }
        }
        /**
         * Resets the whole text view, including the stats line and any earlier messages.
         */
        void clear(){
            publishProgress("RESET", "");
        }
        /**
         * Blocks the game thread until the TextWatcher flags a submission, then echoes the text
         * and returns it. The flag is cleared first so that an older submission is not taken as
         * this answer. With printRes the prompt is printed once per call, not on every pass of the
         * wait. Throws CancellationException once the task is cancelled.
         */
        String input(boolean printRes) {
            String temp;
            textSubmitFinished = false;

            boolean prompted = false;
            // Checks every 10 ms. Each pass tests for cancellation before it waits, so a cancelled
            // game ends within about one pass.
            while (textSubmitFinished == false) {
                if (isCancelled()) {
                    throw new CancellationException();
                }
                if (prompted == false && printRes == true) {
                    print("Enter a response...", true, 100);
                    prompted = true;
                }
                sleep(10);
            }
            // The stored text is returned as typed. Callers lowercase it themselves.
            temp = submittedText;
            print(temp, true, 0);
            return temp;
        }
        /**
         * Draws one animation frame: a title, an 11 by 24 grid, and a stats line. hx and hy are
         * grid column and row. Values outside the grid match no cell, so the player is not drawn
         * on that frame. The entrance and exit name which walls get a door.
         */
        void drawRoom(int hx, int hy, boolean hasNPC, int npcx, int npcy, String entrance, String exit){
            clear();

            // The title and grid go into textBuffer, after the clear() above has been queued.
            printB("Room "+room, true, 0);

            for (int row = 0; row != roomRows; row++) {
                for (int col = 0; col != roomColumns; col++) {
                    // The player and the NPC use the same glyph. The player is tested first, so it
                    // hides the NPC when both share a cell.
                    if (col == hx && row == hy) { // player
                        printB("¶", false, 0);
                    } else if (hasNPC && col == npcx && row == npcy) {
                        printB("¶", false, 0);
                    } else if (row == 0) { // top
                        // A top or bottom door spans columns 10 to 12, whether it is the entrance
                        // or the exit.
                        if (entrance.equals("top") || exit.equals("top")) { // if it needs a door
                            if (col >= 10 && col <= 12) {
                                printB("═", false, 0); // double line top
                            } else {
                                printB("▒", false, 0);
                            }
                        } else {
                            printB("▒", false, 0);
                        }
                    } else if (row == roomRows - 1) { // bottom
                        if (entrance.equals("bottom") || exit.equals("bottom")) { // if it needs a door
                            if (col >= 10 && col <= 12) {
                                printB("═", false, 0); // double line bottom
                            } else {
                                printB("▒", false, 0);
                            }
                        } else {
                            printB("▒", false, 0);
                        }
                    } else if (col <= 1) { // left
                        if (entrance.equals("left") || exit.equals("left")) { // if it needs a door
                            if (row == 5) {
                                // One two-character string fills both wall columns of the door
                                // row, and col++ skips the second column so the row keeps 24
                                // characters.
                                printB(" ║", false, 0); // double line left
                                col++;
                            } else {
                                printB("▒", false, 0);
                            }
                        } else {
                            printB("▒", false, 0);
                        }
                    } else if (col >= roomColumns - 2) { // right
                        if (entrance.equals("right") || exit.equals("right")) { // if it needs a door
                            if (row == 5) {
                                printB("║ ", false, 0); // double line right
                                col++;
                            } else {
                                printB("▒", false, 0);
                            }
                        } else {
                            printB("▒", false, 0);
                        }
                    } else {
                        // Any cell that is not a wall, door, player or NPC is floor.
                        printB("░", false, 0);
                    }
                } // columns
                // Ends each grid row with a newline. Example: 11 rows of 24 cells plus the title
                // line make 12 lines per frame.
                printB("", true, 0);
            } // rows

            // Sends the title and the whole grid to the screen in one update.
            printB("RENDER", false, 0);

            //STATS:
            int slots = 0;
            for (int h = 0; h < health; h++) {
                print(" ♥", false, 0);
                slots++;
            }
            // With health above 3, 3-health is negative and no dashes are drawn. Example: health 5
            // gives 5 hearts, slots 5, and with 0 coins the padding is 24-5-1-10 = 8 spaces.
            for (int h = 0; h < (3-health); h++) {
                print(" -", false, 0);
                slots++;
            }

            // Pads the stats line to roomColumns characters. The 5 covers the three-character
            // sword slot plus " ©". Example: health 3 and coins 12 give slots 3 and 24-5-2-6 =
            // 11 spaces, and 6+11+3+4 = 24.
            for (int i = 0; i < roomColumns -5 -Integer.toString(coins).length() -(slots*2); i++) {
                print(" ", false, 0);
            }

            // The sword slot is always three characters, so the padding above stays right in both
            // cases.
            if (hasSword) {
                print("†  ", false, 0);
            } else {
                print("   ", false, 0);
            }

            print(coins+" ©", false, 0);

            print("", true, 0);

            // Each frame stays for one second, so a five-step walk takes about five seconds.
            sleep(1000);
        }
        /**
         * Draws a banner line by line with a 100 ms pause per line. Only the names "intro" and
         * "death" draw anything, and any other name does nothing.
         */
        void drawMessage(String msg){
            if (msg.equals("intro")) {
                clear();
                int sleep = 100;
                print(" ____                            ", true, sleep);
                print("|    \\ _ _ ___ ___ ___ ___ ___   ", true, sleep);
                print("|  |  | | |   | . | -_| . |   |  ", true, sleep);
                print("|____/|___|_|_|_  |___|___|_|_|  ", true, sleep);
                print("              |___|              ", true, sleep);
                print("                                 ", true, sleep);
                print("           _____             _   ", true, sleep);
                print("          |   __|___ ___ _ _| |_ ", true, sleep);
                print("          |__   |  _| . | | |  _|", true, sleep);
                print("          |_____|___|___|___|_|  ", true, sleep);
                print("                                 ", true, sleep);
                print("          Sample Studio          ", true, sleep);
                print("       Alex, Jordan & Sam        ",true, sleep);

                // The intro banner stays for two seconds and is then cleared for the first room.
                sleep(2000);
                clear();
            } else if(msg.equals("death")){
                // Unlike the intro, the death screen is not cleared here, so it stays shown while
                // gameLoop waits for Enter.
                clear();
                int sleep = 100;
                print(" __ __               ", true, sleep);
                print("|  |  |___ _ _       ", true, sleep);
                print("|_   _| . | | |      ", true, sleep);
                print("  |_| |___|___|      ", true, sleep);
                print("                     ", true, sleep);
                print("                     ", true, sleep);
                print("     ____  _       _ ", true, sleep);
                print("    |    \\|_|___ _| |", true, sleep);
                print("    |  |  | | -_| . |", true, sleep);
                print("    |____/|_|___|___|", true, sleep);
                print("                     ", true, sleep);
                print("You made it to room "+room, true, sleep);
                print("                     ", true, sleep);
            }
        }
        /**
         * Each pass of the outer loop is one game from room 1. Each pass of the inner loop is one
         * room: pick an exit and a challenge, walk in, ask, walk out, save. A menu reset ends the
         * inner loop at its next check, and a death leaves it by break. Both return here with
         * reset set.
         */
        void gameLoop(){
            for (;;) { // Infinity game loop

                // Numbers the challenge is picked from (unusedRooms) and a queue of six recent
                // numbers held back (usedRooms). Each pass moves one number from the pool to the
                // back of the queue and returns the front of the queue to the pool, so the queue
                // keeps six entries.
                List<Integer> unusedRooms = new ArrayList<>(Arrays.asList(4, 7, 8, 9, 10, 11, 12, 13, 14, 15));
                List<Integer> usedRooms = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));
                // Rebuilt with each new game, together with the pools and the start position
                // below, so a reset game starts fresh.
                boolean roomNPC = true;

                // Reached after a menu reset or a death. It restores and saves the defaults, over
                // what the last room saved, and shows the intro. On first launch reset is false,
                // so no intro plays.
                if (reset) {
                    health = 3;
                    hasSword = false;
                    coins = 0;
                    room = 1;
                    reset = false;
                    editor.putInt("room", room);
                    editor.putInt("coins", coins);
                    editor.putInt("health", health);
                    editor.putBoolean("hasSword", hasSword);
                    editor.apply();
                    drawMessage("intro");
                }

                // roomInt starts as a number in unusedRooms, which the first removal below needs.
                // The player starts outside the top door at column 11, row 0.
                int roomInt = 4;
                int hx = 11; // x
                int hy = 0;
                String entrance = "top";

                // Runs until reset is set, by the menu between passes or by the death branch
                // below.
                while (reset == false) {

                    String exit;
                    List<String> sides = new ArrayList<>(Arrays.asList("top", "bottom", "left", "right"));
                    // Removes the entrance side, leaving three, so the exit is always a different
                    // wall from the entrance.
                    sides.remove(entrance);
                    exit = sides.get(rand.nextInt(3));

                    //NPC position int:
                    int npcx = rand.nextInt(5) + 4;
                    int npcy = rand.nextInt(5) + 4;

                    //draw room:
                    clear();
                    // Shows the room number for 750 ms before the first frame clears it.
                    print("Room "+(room), true, 750);

                    // indexOf gives a position, so the int overload of remove takes the number out
                    // by index. roomInt is the number picked on the previous pass, or 4 on the
                    // first pass, so it is present in the pool.
                    unusedRooms.remove(unusedRooms.indexOf(roomInt));
                    usedRooms.add(roomInt);

                    // Example on the first pass: 4 goes to the back of the queue, making
                    // [1,2,3,4,5,6,4], then 1 returns to the pool and the queue becomes
                    // [2,3,4,5,6,4].
                    unusedRooms.add(usedRooms.get(0));
                    usedRooms.remove(0);

                    // The challenge for this room is picked only after the rotation. The number
                    // just used was removed above, so it is not in this pick's pool.
                    roomInt = unusedRooms.get(rand.nextInt(unusedRooms.size()));

                    // Decided from the newly picked number, so the NPC shown in the frames matches
                    // the challenge asked below.
                    if(noNPCRooms.contains(roomInt)){
                        roomNPC = false;
                    } else {
                        roomNPC = true;
                    }

                    // Five steps in from the entrance door. Example: from the left, hx starts at
                    // -4 and goes -1, 2, 5, 8, 11, with hy left at its last value. From the top,
                    // hy goes 1 to 5.
                    for (int i = 0; i < 5; i++){
                        switch (entrance) {
                            case "top":
                                hy++;
                                break;
                            case "bottom":
                                hy--;
                                break;
                            case "left":
                                hx = hx + 3;
                                break;
                            case "right":
                                hx = hx - 3;
                                break;
                        }

                        drawRoom(hx,hy,roomNPC,npcx,npcy,entrance,exit);
                    }

                    // Blocks for typed answers and may change health, coins and sword, saving them
                    // before it returns.
                    askQuestion(roomInt);

                    // Death is checked only after a challenge, because only askQuestion lowers
                    // health.
                    if (health <= 0) {
                        clear();
                        drawMessage("death");
                        print("Press enter to continue...", false, 0);
                        input(false);

                        // Setting reset and breaking skips the walk out and the room save, so the
                        // next outer pass restores the defaults and shows the intro.
                        reset = true;
                        break;
                    } else {
                        // nextInt(6) returns 0 to 5, so a coin is found about one time in six.
                        if (rand.nextInt(6) == 1) {
                            print("As you are leaving, you spot a shiny gold coin on the floor.", true, 100);
                            print("Hastily you pick it up and put it away in your pouch before anything should notice.", true, 100);
                            print("Hint: don't be afraid to bribe", true, 100);
                            coins += 1;
                            // Only put here. The apply() after room += 1 below writes it out.
                            editor.putInt("coins", coins); // Saves the new coin count

                        }
                    }

                    print("Press enter to continue...", true, 100);
                    input(false);

                    // Five steps out through the exit, from wherever the entry walk ended.
                    // Example: from hx 11, a left exit gives 8, 5, 2, -1, -4, and the last frame
                    // has the player off the grid.
                    for (int i = 0; i < 5; i++){
                        switch (exit){
                            case "top":
                                hy--;
                                break;
                            case "bottom":
                                hy++;
                                break;
                            case "left":
                                hx = hx - 3;
                                break;
                            case "right":
                                hx = hx + 3;
                                break;
                        }

                        drawRoom(hx,hy,roomNPC,npcx,npcy,entrance,exit);
                    }

                    // Turns the exit into the next room's entrance on the opposite wall and places
                    // the player just outside it. For example, a right exit puts the player at hx
                    // -4 for a left entrance, and a left exit puts them at hx 24.
                    switch (exit) {
                        case "top":
                            entrance = "bottom";
                            hy = roomRows - 1;
                            break;
                        case "bottom":
                            entrance = "top";
                            hy = 0;
                            break;
                        case "left":
                            entrance = "right";
                            hx = roomColumns;
                            break;
                        case "right":
                            entrance = "left";
                            hx = -4;
                            break;
                    }

                    // Saved once per room, after the room has been left, so a screen closed
                    // mid-room resumes at the same room number.
                    room += 1;
                    editor.putInt("room", room); // Saves the new room number
                    editor.apply();

                }

            } // Infinity loop
        } // Gameloop
        /**
         * n picks the challenge, and each case ends with its effect on health, coins or sword.
         * Riddles accept any answer that contains the key word after lowercasing. A bribe must be
         * exactly "bribe" and needs at least one coin. Any other answer costs 1 health. The three
         * values are saved at the end, whatever the case.
         */
        void askQuestion(int n){

            String aInput = "";

            switch (n) {
                case 1:
                    print("A old man, barely visible in the dim light welcomes you into the room.", true, 100);
                    print("'You may continue - but first, answer this riddle.'", true, 100);
                    print("'I'm the size of an elephant, but I weigh nothing. What am I?'", true, 100);

                    print("------------------------", true, 100);
                    publishProgress("INPUT");

                    aInput = input(true).toLowerCase();

                    // This riddle needs both words in the answer. Example: "a shadow of an
                    // elephant" passes, and "shadow" alone costs health.
                    if (aInput.contains("shadow") && aInput.contains("elephant")) {
                        print("'Correct. You may pass.'", true, 100);
                    } else if (aInput.equals("bribe") && coins >= 1) {
                        print("You pull out a golden coin and hand it to the stranger.", true, 100);
                        print("'You may pass.'", true, 100);
                        print("He accepts the bribe.", true, 100);
                        coins--;
                    } else {
                        print("'Incorrect!'", true, 100);
                        print("The old man taps his stick on the floor. Instantly a horrible nauseous feeling fills you, almost knocking you over.", true, 100);
                        print("-1 Health", true, 100);
                        health -= 1;
                    }

                    break;

                case 2:
                    print("A glowing blue orb floats at head height, and a strange humming seems to come from the walls.", true, 100);
                    print("Suddenly the buzzing morphs into a voice. 'Answer my riddle, if you wish to continue.'", true, 100);
                    print("'You can break me without touching me, but what am I, really.'", true, 100);

                    print("------------------------", true, 100);
                    publishProgress("INPUT");

                    aInput = input(true).toLowerCase();

                    if (aInput.contains("promise") || aInput.contains("heart")) {
                        print("The orb disappears into the wall, and the buzzing disappears. You leave quickly, anxious that it might come back.", true, 100);
                    } else if (aInput.equals("bribe") && coins >= 1) {
                        print("Immediately the orb flies into it, and explodes in a sparkle of light.", true, 100);
                        coins--;
                    } else {
                        print("'Wrong!' the voice from the walls fills the room.", true, 100);
                        print("A long blue flame shoots out from the orb, and explodes as it touches you. A sharp, electric pain shoots through your body.", true, 100);
                        print("-1 Health", true, 100);
                        health -= 1;
                    }

                    break;

                case 3:

                    // Which riddle is asked depends on health. Below 3 it is a healing riddle
                    // whose wrong answer costs nothing. At 3 or more it is a plain riddle with the
                    // usual penalty.
                    if (health < 3) {
                        print("'You look hurt,' says a voice.", true, 100);
                        print("'Answer this riddle and I'll see if I can help.'", true, 100);
                        print("'What has 13 hearts, but no other organs?", true, 100);

                        print("------------------------", true, 100);
                        publishProgress("INPUT");

                        aInput = input(true).toLowerCase();

                        if ((aInput.contains("cards") )) {
                            print("'Good job. Now come over here'", true, 100);
                            print("You watch as your wounds begin to close up and heal in front of your eyes.", true, 100);
                            print("+1 Health", true, 100);
                            // Reached only with health below 3, so healing here raises it to at
                            // most 3.
                            health += 1;
                        } else if (aInput.equals("bribe") && coins >= 1) {
                            print("You pull a coin out of your pocket and hand it to the person.", true, 100);
                            print("'Well, it's not much - but as long as I'm in this dungeon, it's the best I can get. Now come over here.'", true, 100);
                            print("You watch as your wounds begin to close up and heal in front of your eyes.", true, 100);
                            print("+1 Health", true, 100);
                            health += 1;
                            coins--;
                        } else {
                            print("'Nope. That's not it.'", true, 100);
                            print("'You're probably just going to get yourself killed soon anyway. Why should I bother helping you.'", true, 100);
                        }

                    } else {
                        print("An old man sleeps on a strangely decorated chair. As you walk in he wakes, and asks, 'Answer my riddle if you wish to continue.'", true, 100);
                        print("'What has an eye but can not see?'", true, 100);

                        print("------------------------", true, 100);
                        publishProgress("INPUT");

                        aInput = input(true).toLowerCase();

                        if (aInput.contains("needle")) {
                            print("'Correct.'", true, 100);
                            print("The man falls asleep again, and you tiptoe on to the next room.", true, 100);
                        } else if (aInput.equals("bribe") && coins >= 1) {
                            print("You pull a coin out of your pouch, and hold it in the air.", true, 100);
                            print("'I have no use for gold - but I may be able to bribe my master to free me of this curse'", true, 100);
                            print("The man forgets about you, carefully examining the gold piece you handed him.", true, 100);
                            coins--;
                        } else {
                            print("The man lashes out.", true, 100);
                            print("'You have woken me! I have been cursed to stay awake until the riddle is answered.'", true, 100);
                            print("-1 Health", true, 100);
                            health -= 1;
                            print("He screams once more, and falls over on the ground - crying.", true, 100);
                        }

                    }

                    break; // case 3

                case 4:

                    print("A young merchant sits hunched over a chair, guarding a small table of assorted goods.", true, 100);
                    print("'Hey kid - looking to buy?'", true, 100);
                    print("[Level 1] [Potion] Heal 1 hp (2©)", true, 100);
                    print("[Level 1] [Shield] +1 hp (3©)", true, 100);

                    // Higher tiers are listed only once health shows the tier below has been
                    // bought. Each of them can still be asked for by name when it is not listed.
                    if (health >= 4) print("[Level 2] [Armour] +1 hp (4©)", true, 100);
                    if (health >= 5) {
                        print("[Level 3] [Magic Stone] +1 hp (5©)", true, 100);
                        print("[Level 3] [Sword] Increased attack (5©)", true, 100);
                    }

                    print("[leave] Leave the store", true, 100);

                    // Repeats until an answer contains "leave". An answer such as "potion leave"
                    // first buys the potion, because the item checks come before the leave check,
                    // and then ends the loop.
                    while (!aInput.contains("leave")) {
                        print("------------------------", true, 100);
                        publishProgress("INPUT");

                        aInput = input(true).toLowerCase();

                        // Each item needs the coins first and then an exact health level. Example:
                        // health 3 and 12 coins, buying shield, armour and stone in that order,
                        // gives health 4, 5, 6 and coins 9, 5, 0.
                        if (aInput.contains("potion")) {
                            if (coins >= 2) {
                                if (health < 3) {
                                    print("You hand over the money and the man gives you a small bottle filled with a red liquid.", true, 100);
                                    print("You drink it all in one mouthful, right there.", true, 100);
                                    coins -= 2;
                                    health += 1;
                                    print("+1 Health", true, 100);
                                    print("-2 Coins", true, 100);
                                } else {
                                    if (health >= 3) {
                                        print("'You don't need that.'", true, 100);
                                    }
                                }
                            } else {
                                print("'You don't have the money.Come back when you do.'", true, 100);
                            }

                        } else if (aInput.contains("shield")) {
                            // The shield is sold only at health exactly 3, taking it to 4. Below 3
                            // the player is pointed to a potion.
                            if (coins >= 3) {
                                if (health < 3) {
                                    print("You look too weak to handle this shield. Maybe a potion would help.", true, 100);
                                } else if (health == 3) {
                                    print("'You give him the money, and pick up the shield.'", true, 100);
                                    print("+1 Health", true, 100);
                                    health++;
                                    print("-3 Coins", true, 100);
                                    coins -= 3;
                                } else {
                                    print("'Looks like you already have a shield. You don't need a second one.'", true, 100);
                                    print("'Although, you might like some armour...'", true, 100);
                                }
                            } else {
                                print("'You don't have the money for that. Come back when you do.'", true, 100);
                            }

                        } else if (aInput.contains("armour")) {
                            // Armour is sold only at health exactly 4, so it has to follow the
                            // shield.
                            if (coins >= 4) {
                                if (health < 4) {
                                    print("You aren't ready for this armour yet. You should practice using a shield first.", true, 100);
                                } else if (health == 4) {
                                    print("'You give him the money, and put on the armour.'", true, 100);
                                    print("+1 Health", true, 100);
                                    health++;
                                    print("-4 Coins", true, 100);
                                    coins -= 4;
                                } else {
                                    print("'Looks like you already have some armour. How would you even wear a second set?'", true, 100);
                                    print("'For you, a magic stone might be more useful.'", true, 100);
                                }
                            } else {
                                print("'You don't have the money for that. Come back when you do.'", true, 100);
                            }

                        } else if (aInput.contains("magic") || aInput.contains("stone")) {
                            // The stone is sold only at health exactly 5, the top step, taking
                            // health to 6.
                            if (coins >= 5) {
                                if (health < 5) {
                                    print("You aren't ready for this level of magic yet. You should get some armour first.", true, 100);
                                } else if (health == 5) {
                                    print("'You give him the money, and take the stone.'", true, 100);
                                    print("'As you put it away in your pouch, you feel strangely safer.'", true, 100);
                                    print("+1 Health", true, 100);
                                    health++;
                                    print("-5 Coins", true, 100);
                                    coins -= 5;
                                } else {
                                    print("'You already have one of these. Haven't you heard of the bad effects of doubling up on magic?'", true, 100);
                                    if (hasSword) {
                                        print("'I'm sorry, but I don't have anything else I can sell you.'", true, 100);
                                    } else {
                                        print("'You might be interested in this sword over here...'", true, 100);
                                    }
                                }
                            } else {
                                print("'You don't have the money for that. Come back when you do.'", true, 100);
                            }

                        } else if (aInput.contains("sword")) {
                            // The sword needs at least health 5 and sets hasSword, which later
                            // gives better odds in the attack challenges. It adds no health.
                            if (coins >= 5) {
                                if (health < 5) {
                                    print("You aren't ready to wield this weapon. You should get some armour first.", true, 100);
                                } else if (!hasSword && health >= 5) {
                                    print("'You give him the money, and take the sword.'", true, 100);
                                    print("+1 Attack", true, 100);
                                    hasSword = true;
                                    print("-5 Coins", true, 100);
                                    coins -= 5;
                                } else {
                                    print("'You already have one of these. I doubt you could use two at once.'", true, 100);
                                    if (health == 6) {
                                        print("'I'm sorry, but I don't have anything else I can sell you.'", true, 100);
                                    } else {
                                        print("'You might like to look at this magic stone over here...'", true, 100);
                                    }
                                }
                            } else {
                                print("'You don't have the money for that. Come back when you do.'", true, 100);
                            }

                        } else if (aInput.contains("leave")) {
                            print("'I hope to meet you again in these dungeons, my friend.'", true, 100);
                        } else {
                            print("'I do not sell that.'", true, 100);
                        }

                    }

                    // falls through to the spikes of case 5

                case 5:
                    // Reached directly for challenge 5, or after leaving the shop in challenge 4.
                    print("Spikes appear above you. [run] or [sneak]", true, 100);

                    aInput = "";

                    // Only the exact words "run" or "sneak" end the loop. The reset of aInput
                    // above keeps the shop's "leave" answer from skipping this loop.
                    while (!aInput.equals("run") && !aInput.equals("sneak")) {
                        print("------------------------", true, 100);
                        publishProgress("INPUT");

                        aInput = input(true).toLowerCase();

                        if (aInput.equals("run")) {
                            print("You sprint to the other side of the room.", true, 100);
                        } else if (aInput.equals("sneak")) {
                            print("You sneak across to the other side of the room.", true, 100);
                        } else {
                            // Any other answer prompts again without a roll and without damage.
                            continue;
                        }

                        // The choice of run or sneak only changes the message. Both have a one in
                        // two chance of losing 1 health.
                        if (rand.nextInt(2) == 1) {
                            print("The spikes fall down as you are underneath them, but you manage to escape.", true, 100);
                            print("Health -1", true, 100);
                            health -= 1;
                        } else {
                            print("You make it across and the spikes fall down behind you", true, 100);
                        }
                    }
                    break;

                case 6:
                    print("A small man stands in the middle of the room leaning on a sharp axe.", true, 100);
                    print("The man man begins to talk in a gruff voice, 'Answer my question to continue.'", true, 100);
                    print("'What has many keys, but can't even open a single door?'", true, 100);

                    print("------------------------", true, 100);
                    publishProgress("INPUT");

                    aInput = input(true).toLowerCase();

                    if (aInput.contains("piano")) {
                        print("The man lets out a small groan, but steps to the side and lets you past.", true, 100);
                    } else if (aInput.equals("bribe") && coins >= 1) {
                        print("You pull a coin out of your pouch, and hold it in the air.", true, 100);
                        print("He happily takes the coin and runs off down the hall", true, 100);
                        coins--;
                    } else {
                        print("'Wrong!' He belows, clearly angered by your answer.", true, 100);
                        print("He takes a swift swing at you with his axe hitting you hard in your right leg.", true, 100);
                        print("-1 Health", true, 100);
                        health -= 1;
                    }
                    break;

                case 7:
                    print("A scrawny unkempt man glares at you with glassy eyes", true, 100);
                    print("'You answer question, you answer question if continue you want.'", true, 100);
                    print("'What is more useful when it is broken?'", true, 100);

                    print("------------------------", true, 100);
                    publishProgress("INPUT");

                    aInput = input(true).toLowerCase();

                    if (aInput.contains("egg")) {
                        print("He scurries off escaping down the hallway...", true, 100);
                    } else if (aInput.equals("bribe") && coins >= 1) {
                        print("You pull a coin out of your pouch, and hold it in the air.", true, 100);
                        print("He seems fixated on the shiny coin.", true, 100);
                        print("You slowly put it down as he no longer cares for your presence, so you quickly slip out of the room before he does.", true, 100);
                        coins--;
                    } else {
                        print("'No you wrong, you wrong and now you pay!'", true, 100);
                        print("He lunges at you clawing and ripping at your flesh.", true, 100);
                        print("-1 Health", true, 100);
                        health -= 1;
                    }

                    break;

                case 8:
                    print("A old man, barely visible in the dim light welcomes you into the room.", true, 100);
                    print("'You may continue - but first, answer this riddle.'", true, 100);
                    print("'The more you take, the more you leave behind. What am I?'", true, 100);

                    print("------------------------", true, 100);
                    publishProgress("INPUT");

                    aInput = input(true).toLowerCase();

                    if (aInput.contains("steps")) {
                        print("'Correct. You may pass.'", true, 100);
                    } else if (aInput.equals("bribe") && coins >= 1) {
                        print("You pull out a golden coin and hand it to the stranger.", true, 100);
                        print("'You may pass.'", true, 100);
                        print("He accepts the bribe.", true, 100);
                        coins--;
                    } else {
                        print("'Incorrect!'", true, 100);
                        print("The old man taps his stick on the floor. Instantly a horrible nauseous feeling fills you, almost knocking you over.", true, 100);
                        print("-1 Health", true, 100);
                        health -= 1;
                    }

                    break;

                case 9:
                    print("A old lady, barely visible in the dim light welcomes you into the room.", true, 100);
                    print("'You may continue - but first, answer this riddle.'", true, 100);
                    print("'What has four fingers and a thumb, but is not living?'", true, 100);

                    print("------------------------", true, 100);
                    publishProgress("INPUT");

                    aInput = input(true).toLowerCase();

                    if (aInput.contains("glove")) {
                        print("'Correct. You may pass.'", true, 100);
                    } else if (aInput.equals("bribe") && coins >= 1) {
                        print("You pull out a golden coin and hand it to the stranger.", true, 100);
                        print("'You may pass.'", true, 100);
                        print("She accepts the bribe.", true, 100);
                        coins--;
                    } else {
                        print("'Incorrect!'", true, 100);
                        print("The old lady taps her stick on the floor. Instantly a horrible nauseous feeling fills you, almost knocking you over.", true, 100);
                        print("-1 Health", true, 100);
                        health -= 1;
                    }

                    break;

                case 10:
                    print("A old lady, barely visible in the dim light welcomes you into the room.", true, 100);
                    print("'You may continue - but first, answer this riddle.'", true, 100);
                    print("'What gets wet when drying?'", true, 100);

                    print("------------------------", true, 100);
                    publishProgress("INPUT");

                    aInput = input(true).toLowerCase();

                    if (aInput.contains("towel")) {
                        print("'Correct. You may pass.'", true, 100);
                    } else if (aInput.equals("bribe") && coins >= 1) {
                        print("You pull out a golden coin and hand it to the stranger.", true, 100);
                        print("'You may pass.'", true, 100);
                        print("She accepts the bribe.", true, 100);
                        coins--;
                    } else {
                        print("'Incorrect!'", true, 100);
                        print("The old lady taps her stick on the floor. Instantly a horrible nauseous feeling fills you, almost knocking you over.", true, 100);
                        print("-1 Health", true, 100);
                        health -= 1;
                    }

                    break;

                case 11:
                    print("A decaying monster stands before you. He looks hungry and ready to attack...", true, 100);
                    print("[attack] or [continue]", true, 100);

                    // Loops until an answer contains "attack" or "continue". The break statements
                    // inside only leave this loop, and the break after it leaves the switch.
                    while (true) {
                        print("------------------------", true, 100);
                        publishProgress("INPUT");
                        aInput = input(true).toLowerCase();

                        if (aInput.contains("attack")) {
                            if (hasSword) {
                                if (rand.nextInt(6) <= 5) {
                                    print("You swing your sword striking the monster in the chest, and it crumbles to the ground.", true, 100);
                                } else {
                                    print("You swing your sword, but miss, only scratching the monster.", true, 100);
                                    print("It stumbles towards you, and claws at you, scarring your flesh.", true, 100);
                                    health -= 1;
                                    print("-1 Health", true, 100);
                                }
                            } else {
                                // nextInt(3) == 1 gives a hit one time in three without the sword,
                                // and the other two times cost 1 health.
                                if (rand.nextInt(3) == 1) {
                                    print("You throw a punch, hitting the creature in the chest. It appears stunned, and crumbles to the ground.", true, 100);
                                } else {
                                    print("You throw a punch, but miss the creature.", true, 100);
                                    print("It stumbles towards you, and claws at you, scarring your flesh.", true, 100);
                                    health -= 1;
                                    print("-1 Health", true, 100);
                                }
                            }

                            break;
                        } else if (aInput.contains("continue")) {
                            print("You walk into the room.", true, 100);
                            print("Instantly the creature jumps into action", true, 100);
                            // nextInt(6) < 5 holds for 0 to 4, so walking past costs 1 health five
                            // times in six.
                            if (rand.nextInt(6) < 5) {
                                print("He grabs your arm, and bites it. Seemingly now satisfied, it returns to standing still, uninterested.", true, 100);
                                print("-1 Health", true, 100);
                                health -= 1;
                            } else {
                                print("You make it to the door before it can reach you, and it loses interest seemingly as quickly as it gained it.", true, 100);
                            }

                            break;
                        } else {
                            // Unrecognised answers cost nothing and ask again.
                            print("I can't do that", true, 100);
                        }
                    }

                    break;

                case 12:
                    print("A young dwarf lady, barely visible in the dim light welcomes you into the room, holding a shovel.", true, 100);
                    print("'You may continue - but first, answer this riddle.'", true, 100);
                    print("'What gets bigger the more you take away?'", true, 100);

                    print("------------------------", true, 100);
                    publishProgress("INPUT");

                    aInput = input(true).toLowerCase();

                    if (aInput.contains("hole")) {
                        print("'Correct. You may pass.'", true, 100);
                    } else if (aInput.equals("bribe") && coins >= 1) {
                        print("You pull out a golden coin and hand it to the stranger.", true, 100);
                        print("'You may pass.'", true, 100);
                        print("She accepts the bribe.", true, 100);
                        coins--;
                    } else {
                        print("'Incorrect!'", true, 100);
                        print("The lady taps her stick on the floor. Instantly a horrible nauseous feeling fills you, almost knocking you over.", true, 100);
                        print("-1 Health", true, 100);
                        health -= 1;
                    }

                    break;

                case 13:
                    print("A ghost, barely visible in the dim light welcomes you into the room.", true, 100);
                    print("'You may continue - but first, answer this riddle.'", true, 100);
                    print("'The man who invented it does not need it. The man who bought it does not want it. The man who needs it does not know. What is it?'", true, 100);

                    print("------------------------", true, 100);
                    publishProgress("INPUT");

                    aInput = input(true).toLowerCase();

                    if (aInput.contains("coffin")) {
                        print("'Correct. You may pass.'", true, 100);
                    } else if (aInput.equals("bribe") && coins >= 1) {
                        print("You pull out a golden coin and the ghost absorbs it from your hand.", true, 100);
                        print("'You may pass.'", true, 100);
                        print("It accepts the bribe.", true, 100);
                        coins--;
                    } else {
                        print("'Incorrect!'", true, 100);
                        print("The ghost flickers. Instantly a horrible nauseous feeling fills you, almost knocking you over.", true, 100);
                        print("-1 Health", true, 100);
                        health -= 1;
                    }

                    break;

                case 14:
                    print("The room seems to be empty. Strangely empty", true, 100);
                    print("[inspect] or [continue]", true, 100);

                    // aInput is still "" from its declaration here, so the loop runs at least
                    // once. It ends when an answer contains either word. If an answer contains
                    // both, the "inspect" branch is taken.
                    while (!aInput.contains("inspect") && !aInput.contains("continue")) {
                        print("------------------------", true, 100);
                        publishProgress("INPUT");

                        aInput = input(true).toLowerCase();

                        if (aInput.contains("inspect")) {

                            print("You look around the room, and see a tripwire stretched across it.", true, 100);

                            // Inspecting makes the dart rare: nextInt(10) == 1 hits one time in
                            // ten, against one in two for walking straight on.
                            if (rand.nextInt(10) == 1) {
                                print("You walk across, but accidentally snag your foot on the tripwire. A dart shoots out from the wall, hitting you.", true, 100);
                                print("-1 Health", true, 100);
                                health -= 1;
                            } else {
                                print("You walk carefully to the other side of the room, stepping over the tripwire.", true, 100);
                            }

                        } else if (aInput.contains("continue")) {

                            print("You walk to the other door.", true, 100);

                            if (rand.nextInt(2) == 1) {
                                print("A third of the way across, your foot hits something, and a dart shoots out from the wall, hitting you.", true, 100);
                                print("-1 Health", true, 100);
                                health -= 1;
                            } else {
                                print("You make it across the room without incident. Maybe it was empty after all.", true, 100);
                            }

                        }
                    }

                    break;

                case 15:
                    print("A red orb floats ahead of you. It is buzzing with energy.", true, 100);
                    print("[attack] or [continue]", true, 100);

                    // Same flow and odds as challenge 11, with orb messages.
                    while (true) {
                        print("------------------------", true, 100);
                        publishProgress("INPUT");
                        aInput = input(true).toLowerCase();

                        if (aInput.contains("attack")) {
                            if (hasSword) {
                                if (rand.nextInt(6) <= 5) {
                                    print("You swing your sword striking the orb. It explodes in a bright flash and crumbles to the ground.", true, 100);
                                } else {
                                    print("You swing your sword, but miss, as the orb dodges your attack.", true, 100);
                                    print("A blast of energy rushes forward from the orb, knocking you over.", true, 100);
                                    health -= 1;
                                    print("-1 Health", true, 100);
                                }
                            } else {
                                if (rand.nextInt(3) == 1) {
                                    print("You swing your fist striking the orb. It explodes in a bright flash and crumbles to the ground.", true, 100);
                                } else {
                                    print("You throw a punch, but miss the orb.", true, 100);
                                    print("A blast of energy rushes forward from the orb, knocking you over.", true, 100);
                                    health -= 1;
                                    print("-1 Health", true, 100);
                                }
                            }

                            break;
                        } else if (aInput.contains("continue")) {
                            print("You walk into the room.", true, 100);
                            print("Immediately the orb starts moving towards you.", true, 100);
                            if (rand.nextInt(6) < 5) {
                                print("It gets nearer, and a blast of energy rushes forward from it, knocking you over.", true, 100);
                                print("-1 Health", true, 100);
                                health -= 1;
                            } else {
                                print("You make it to the door before it can reach you, and it loses interest seemingly as quickly as it gained it.", true, 100);
                            }

                            break;
                        } else {
                            print("I can't do that", true, 100);
                        }
                    }

                    break;

                // Numbers without a case ask nothing, and the save below still runs.
                default: // No question
                    break;
            } // switch

            // Room number is saved by gameLoop. Here the values this challenge may have changed
            // are saved, and apply() also writes out any value put earlier without an apply.
            editor.putInt("coins", coins); // Saves the coin count
            editor.putInt("health", health); // Saves the health
            editor.putBoolean("hasSword", hasSword);

            editor.apply();
        } // askQuestion
    } // BackgroundTask
}
