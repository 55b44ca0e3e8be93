/*
 * Implements a console module that prints programming joke facts from a fixed in-memory list.
 * getArguments declares the single option the module accepts, and execute scans the parsed
 * arguments, stores the --all flag in the printAll field and hands control to doStuff, which reads
 * that field. With the flag set, every fact is printed with a 1-based number; otherwise one fact
 * is picked with a freshly seeded Random and printed alone. Diagnostic lines such as the fact
 * count go through the inherited printVerboseLn, while the facts themselves go to the module's out
 * stream.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;

import java.util.Collection;
import java.util.Random;

/**
 * Holds no state beyond the printAll flag and the fact array, so what a call of execute prints
 * depends only on its arguments and on the value earlier calls left in printAll.
 */
public class Chuck extends AbstractConsoleModule
{

    /**
     * Assigned only in execute, and only when --all is present; starting as false means a run
     * without the option prints one random fact. Because nothing resets it, a second execute on
     * the same instance without --all keeps the value the previous run stored.
     */
    private boolean printAll = false;

    /**
     * Source of every fact line the module prints. Entries are indexed from 0 here but shown to
     * the user from 1, so entry 0 appears as fact 1. Some entries contain \n followed by four
     * spaces and so print over several indented lines; in --all mode the number prefix appears
     * only before the first of those lines. The array length is both the count reported in verbose
     * output and the bound passed to Random.nextInt, so entries can be added or removed with no
     * other change, but the array must stay non-empty or nextInt throws IllegalArgumentException.
     */
    private String[] chuckFacts = {
        "Chuck Norris counted to infinity - twice!",
        "Chuck Norris doesn't need an account. He just logs in.",
        "Chuck Norris' first program:\n"
        + "    10 PRINT \"KILL BAD GUY\"\n"
        + "    20 GOTO 10",
        "Chuck Norris can write to an input stream.",
        "Chuck Norris can read from an output stream.",
        "Chuck Norris never has to 'sudo' any command. In fact, unbeknownst to "
        + "everyone, UNIX aliases 'sudo' to 'chucknorris_mode'.",
        "Chuck Norris never has to build his program to machine code. Machines "
        + "have learnt to interpret Chuck Norris code.",
        "Chuck Norris CAN install 64 bit OS on 32 bit machines.",
        "Under the hood, all functions in all languages start with this code:\n"
        + "    if(isUserChuckNorris()) { return SUCCESS;}",
        "Chuck Norris can write to ROM.",
        "China lets Chuck Norris search for pron on Google.",
        "Chuck Norris doesn't practice agile programming because his "
        + "programs won't ever need to be changed. They are perfect.",
        "There are no user interfaces that are not user friendly to chuck "
        + "norris. He just stares at them till he gets what he wants.",
        "Chuck Norris doesn't know the help function. He never needs it.",
        "Chuck's PC doesn't need an anti-virus program. His PC is always virus "
        + "free because viruses would be afraid to enter his PC.",
        "You can put the words 'Chuck Norris' at the end of any line of code "
        + "in any programming language in the world. Chuck can terminate "
        + "anything he chooses not just lines of code.",
        "Chuck has a programming language all for himself, it is punctuated by "
        + "punches and terminated by the Roundhouse kick.",
        "Product Owners never ask Chuck Norris for more features. They ask for "
        + "mercy.",
        "All projects become Agile when Chuck Norris is looking.",
        "Stand-up meetings never work for Chuck Norris. Would you like to "
        + "stand up to him?",
        "Chuck Norris can make void functions return a value.",
        "Windows does not ask Chuck Norris a password, Chuck Norris ask "
        + "Windows for a password.",
        "Contrary to popular believe Chuck Norris' First Program wasn't "
        + "nicknamed 'HelloWorld' it was 'GoodbyeWorld' because it was too "
        + "simple!",
        "Chuck Norris's programs can pass the Turing Test by staring at the "
        + "interrogator.",
        "If you try to kill -9 Chuck Norris's programs, it backfires.",
        "Chuck Norris's brain waves are suspected to be harmful to cell "
        + "phones.",
        "Chuck Norrise's files and documents are saved as .chuck files",
        "Chuck Norris's log statements are always at the FATAL level.",
        "Don't worry about tests, Chuck Norris's test cases cover your code "
        + "too.",
        "A diff between your code and Chuck Norris's is infinite.",
        "The Chuck Norris Eclipse plugin made alien contact.",
        "Chuck Norris is the ultimate mutex, all threads fear him.",
        "Chuck Norris can dereference NULL.",
        "Chuck Norris doesn't need Google. Google needs Chuck Norris.",
        "Chuck Norris can order programs run faster.",
        "Chuck Norris does not sort, he orders.",
        "Chuck Norris doesn't use GUI, he prefers COMMAND line.",
        "Chuck Norris doesn't use Oracle, he is the Oracle.",
        "Chuck Norris can retrieve anything from /dev/null.",
        "Chuck Norris once won a game of connect four in 3 moves.",
        "Chuck Norris doesn't need version controlling because all his source "
        + "files are prohibited to have revision number greater than 1.",
        "Chuck Norris doesn't use a computer because a computer does "
        + "everything slower than Chuck Norris.",
        "Chuck Norris does not code in cycles, he codes in strikes.",
        "Chuck Norris never gets 'data-trancated' error. Instead, his "
        + "run-time environment logs 'variable-extended'.",
        "Chuck Norris does not need to type-cast. The Chuck-Norris Compiler "
        + "(CNC) sees through things. All way down. Always...",
        "Every SQL statement that Chuck Norris codes has an implicit 'COMMIT' "
        + "in its end.",
        "Chuck Norris does not execute transactions. He makes\'em pay!",
        "All items in linked lists are linking to Chuck Norris.",
        "Chuck Norris does not declare vars. He owns them.",
        "Chuck Norris can install iTunes without installing Quicktime.",
        "Chuck Norris\' programs never exit, they terminate!",
        "Chuck Norris protocol design method has no status, requests or "
        + "responses, only commands.",
        "Chuck Norris programs occupy 150% of CPU, even when they are not "
        + "executing.",
        "Chuck Norris can spawn threads that complete before they are started.",
        "Chuck Norris\' programs do not accept input.",
        "Chuck Norris's keyboard has the Any key.",
        "Chuck Norris doesn't need the cloud to scale his applications, he "
        + "uses his laptop.",
        "When a bug sees Chuck Norris, it flees screaming in terror, and then "
        + "immediately self-destructs to avoid being roundhouse-kicked.",
        "Chuck Norris hosting is 101% uptime guaranteed.",
        "Chuck Norris can read all encrypted data, because nothing can hide "
        + "from Chuck Norris.",
        "Intellisense doesn't come from code. Intellisense comes from Chuck "
        + "Norris's mind.",
        "Chuck Norris doesn't needs try-catch, exceptions are too afraid to "
        + "raise.",
        "Chuck Norris went out of an infinite loop.",
        "Chuck norris breaks RSA 128-bit encrypted codes in mill-seconds.",
        "Chuck Norris can binary search unsorted data.",
        "Chuck Norris don't need paaswords to access your system, he simply "
        + "types * and system gives him access.",
        "Chuck Norris can inherit from sealed/final classes.",
        "There is no Esc key on Chuck Norris' keyboard, because no one escapes "
        + "Chuck Norris.",
        "Chuck Norris doesn't use reflection, reflection asks politely for his "
        + "help.",
        "Chuck Norris doesn't need to use AJAX because pages are too afraid to "
        + "postback anyways.",
        "Chuck Norris can write multi-threaded applications with a single "
        + "thread.",
        "Chuck Norris doesn't program with a keyboard. He stares the computer "
        + "down until it does what he wants.",
        "Chuck Norris never gets a syntax error. Instead, The language gets an "
        + "DoesNotConformToChuck error.",
        "When Chuck Norris points to NULL, Null scares.",
        "The functions Chuck Norris writes can not have arguments.",
        "No statement can catch the ChuckNorrisException.",
        "Chuck Norris solved the Travelling Salesman problem in O(1) time. "
        + "Here's the pseudo-code: Break salesman into N pieces. Kick each "
        + "piece to a different city.",
        "Chuck Norris is actually the front man for Apple. He let's Steve "
        + "Jobs run the show when he's on a mission. Chuck Norris is always "
        + "on a mission.",
        "The programs that Chuck Norris writes don't have version numbers "
        + "because he only writes them once. If a user reports a bug or has a "
        + "feature request they don\ufffdt live to see the sun set.",
        "Bill Gates thinks he's Chuck Norris. Chuck Norris actually laughed. "
        + "Once.",
        "Chuck Norris doesn't get compiler errors, the language changes "
        + "itself to accommodate Chuck Norris.",
        "Chuck Norris knows the last digit of PI.",
        "Chuck Norris doesn't use strongly-typed languages. He uses strong "
        + "languages.",
        "The class object inherits from Chuck Norris.",
        "Chuck Norris can instantiate an abstract class.",
        "Chuck Norris does not need to know about class factory pattern. He "
        + "can instantiate interfaces.",
        "Chuck Norris can access private methods.",
        "Chuck Norris doesn't need a debugger, he just stares down the bug "
        + "until the code confesses.",
        "Chuck Norris can overflow your stack just by looking at it.",
        "Chuck Norris doesn't need sudo, he just types 'Chuck Norris' before "
        + "his commands.",
        "Two words: Brute Force.",
        "Chuck Norris' keyboard has 2 keys: 0 and 1.",
        "Chuck Norris CAN divide by 0.",
        "When Chuck Norris throws exceptions, it's across the room.",
        "All arrays Chuck Norris declares are of infinite size, because Chuck "
        + "Norris knows no bounds.",
        "Chuck Norris doesn't have disk latency because the hard drive knows "
        + "to hurry the hell up.",
        "Chuck Norris writes code that optimizes itself.",
        "Chuck Norris can't test for equality because he has no equal.",
        "Chuck Norris doesn't need garbage collection because he doesn't call "
        + ".Dispose(), he calls .DropKick().",
        "Chuck Norris's first program was kill -9.",
        "Chuck Norris burst the dot com bubble.",
        "All browsers support the hex definitions #chuck and #norris for the "
        + "colors black and blue.",
        "MySpace actually isn't your space, it's Chuck's (he just lets you use "
        + "it).",
        "Chuck Norris can write infinite recursion functions... and have them "
        + "return.",
        "Chuck Norris can solve the Towers of Hanoi in one move.",
        "The only pattern Chuck Norris knows is God Object.",
        "Chuck Norris finished World of Warcraft.",
        "Project managers never ask Chuck Norris for estimations... ever.",
        "Chuck Norris doesn't use web standards as the web will conform to "
        + "him.",
        "'It works on my machine' always holds true for Chuck Norris.",
        "Whiteboards are white because Chuck Norris scared them that way.",
        "Chuck Norris doesn't do Burn Down charts, he does Smack Down charts.",
        "Chuck Norris can delete the Recycling Bin.",
        "Chuck Norris's beard can type 140 wpm.",
        "Chuck Norris can unit test entire applications with a single assert.",
        "Chuck Norris doesn't bug hunt as that signifies a probability of "
        + "failure, he goes bug killing.",
        "Chuck Norris's keyboard doesn't have a Ctrl key because nothing "
        + "controls Chuck Norris.",
        "When Chuck Norris is web surfing websites get the message 'Warning: "
        + "Internet Explorer has deemed this user to be malicious or "
        + "dangerous. Proceed?'.",
        "Chuck Norris doesn't need an iPad to get Wi-Fi. He can get Wi-Fi on "
        + "his etch-a-sketch.",
        "Wi-Fi searches Chuck Norris.",
        "Chuck Norris can dereference a null pointer.",
        "When Chuck Norris calls malloc, it never fails.",
        "Chuck Norris' tweets are automatically tagged with #fear and #violence.",
        "Chuck Norris was tweeting one day, when he realized that it would be "
        + "faster to run.",
        "Chuck has a programming language all for himself. It is punctuated by "
        + "punches and terminated by the Roundhouse kick.",
        "Chuck Norris never has a Backlog.",
        "Chuck Norris considers Sprints futile. He'll catch you anyway!",
        "Chuck Norris doesn't need a Sprint to hit his targets.",
        "Chuck Norris's PC hard drive can store up to infinity!",
        "No one has ever pair-programmed with Chuck Norris and lived to tell "
        + "about it.",
        "With Chuck Norris P = NP = O(1).",
        "Chuck Norris does not sort. He creates order!",
        "Chuck Norris doesn't need an OS.",
        "Chuck Norris's OSI network model has only one layer- Physical.",
        "To Chuck Norris, everything contains a vulnerability.",
        "Chuck Norris' code doesn't follow a coding convention. It is the "
        + "coding convention.",
        "Chuck Norris does not use exceptions when programming. He has not been "
        + "able to identify any of his code that is not exceptional.",
        "When Chuck Norris' code fails to compile the compiler apologises.",
        "Chuck Norris does not use revision control software. None of his code "
        + "has ever needed revision.",
        "There are two types of programmers: good programmers, and those that "
        + "are not Chuck Norris.",
        "Chuck Norris has root access to your system.",
        "The Dining Philosophers wait while Chuck Norris eats.",
        "Chuck Norris can recite PI. Backwards.",
        "Drivers think twice before they dare interrupt Chuck Norris' code.",
        "Chuck Norris can code in Perl and make it look like Java.",
        "The only time Chuck Norris was wrong was when he thought he had made "
        + "a mistake.",
        "Chuck Norris codes only with final sealed methods. No one has ever "
        + "needed to override any of Chuck Norris' code.",
        "Nobody has EVER dared to close the <ChuckNorris> tag.",
        "When Chuck Norris solves an equation the variables becomes constants.",
        "Once Chuck Norris went to the library... since then the library was "
        + "dynamically linked.",
        "Chuck Norris doesn't use #include. He thinks of it as cheating.",
        "Now Linux runs also on Turing machines, thanks to Chuck Norris.",
        "God is real. Unless Chuck Norris declares it integer.",
        "Chuck Norris can execute an infinite loop in 1.55 seconds - that's "
        + "how long it takes for him to simulate a universe from birth to heat "
        + "death.",
        "When Chuck Norris writes once, it does run everywhere. Regardless of "
        + "the language.",
        "Chuck Norris reads your e-mail.",
        "Spyware has an awkward feeling that it's being watched by Chuck "
        + "Norris.",
        "Modern DNS systems ask Chuck Norris for the best route to the host.",
        "Any function written by Chuck Norris can only return 42. Co-workers "
        + "have yet to report any errors caused by this.",
        "Chuck Norris programs in Binary, then compiles it into human-readable "
        + "code.",
        "Chuck Norris once wrote a program that segfaulted. There were no "
        + "survivors.",
        "Chuck Norris can make IE obey his CSS rules.",
        "Chuck Norris writes poems. In Assembly.",
        "Chuck Norris' comments compile and run as expected.",
        "Chuck Norris once wrote a switch-statement back in the 80s. He hasn't"
        + " written one since because it's still serving all his switching "
        + "needs, and yours too, had you only access to it.",
        "Chuck Norris can easily and leisurely read 400 words per minute, "
        + "write 40 lines of code per minute, play chess in his head, build a "
        + "server from three C64s, juggle 7 oranges and repeatadly refresh his "
        + "browser window, all at the same time, in perfect time slices of "
        + "10ms per task. (And yes, the oranges freeze in mid-air when Chuck "
        + "Norris switches context, although it happends so fast, it looks "
        + "perfectly smooth.)",
        "Chuck Norris has 2 keyboards so that he can type at full speed on one "
        + "while the other is cooling down.",
        "Chuck Norris' desktop background is a picture of his desktop "
        + "background. You wouldn't understand it even if you saw it.",
        "Unary operators happilly accept multiple operands from Chuck Norris.",
        "Chuck Norris found 256 errors in TAOCP.",
        "Chuck Norris already discovered the Higgs boson using a 6th grade "
        + "chemistry set and a laser pointer.",
        "Chuck Norris doesn't use compiler... he types executable files in "
        + "notepad.",
        "There's no need to set the optimization flags when compiling Chuck "
        + "Norris' code: it cannot be optimized further.",
        "Chuck Norris can bit-shift in 3 dimensions, not just left and right, "
        + "but up/down, and forward/back too!",
        "Chuck Norris can determine the next random number in a sequence.",
        "Chuck Norris doesn't pay respect. Respect pays Chuck Norris.",
        "Chuck Norris writes Java code that runs fast. The interpreter "
        + "wouldn't dare run it slowly.",
        "Chuck Norris invented Ruby as a joke.",
        "There are 10 types of people in this world. Those who think they "
        + "understand binary, and Chuck Norris.",
        "Alan Turing is Norris-Complete.",
        "Chuck Norris has a probability greater than 1.",
        "Chuck Norris can decode and listen to an MP3 file just by seeing the binary...",
        "Chuck Norris' development workstation does not have a monitor. He never "
        + "saw the point. In fact, the only reason he installed a video card is "
        + "because the BIOS beep warning irritated his cat, who, by the way, "
        + "also has more Rep than you.",
        "Chuck Norris can appreciate music by opening an MP3 in a hex editor and "
        + "reading it. He doesn't need a monitor for that either.",
        "Chuck Norris can answer an incoming call from a modem, complete the "
        + "handshake, then transmit files just by making sounds with his mouth. "
        + "And he doesn't even look funny when he does this.",
        "Chuck Norris' preferred method of image viewing is simply to look at "
        + "the binary. For this reason he considers all graphics to be ASCII art.",
        "Chuck Norris once wrote a bug in his code just to see what it was like.",
        "Knuth has a check from Chuck Norris for $2.56 hanging on his wall.",
        "Chuck Norris has no need for SCRUM - Chuck Norris is a one-man "
        + "waterfall.",
        "To Chuck Norris Open Source, Closed source and non existing source is "
        + "all the same.",
        "Chuck Norris wrote the very first working C# compiler in C#.",
        "Chuck Norris plans to use SHA-3 as a very efficient compression "
        + "algorithm.",
        "Chuck Norris has no problems writing multithreaded code, whenever "
        + "there's a race condition, he always wins.",
        "When Chuck Norris performs a select on a non-existing table, the DB "
        + "engine creates it on-the-fly - With all the data Chuck Norris needs.",
        "While in the act of inventing recursion, Chuck Norris paused to "
        + "invent recursion.",
        "Chuck Norris can compress 1GB of information into one byte.",
        "Chuck Norris creates classes that are both final/sealed and abstract.",
        "Chuck Norris solved the halting problem.",
        "God wrote the universe in Perl. Chuck Norris wrote God in SKI.",
        "Chuck Norris is what Chuck Norris does."};

    /**
     * Only records the option here; all output happens in doStuff, which must run after the scan
     * because it reads printAll.
     */
    @Override
    protected void execute(Collection<Argument> args)
            throws IllegalArgumentException
    {
        // The loop has no early exit, so if more than one argument matched --all, the last match
        // in the collection's iteration order would decide printAll.
        for (Argument arg : args)
        {
            // isPresent is checked first so declared but unused options are skipped. Matching is
            // on the long name only; the short form -a is covered because the Argument built in
            // getArguments carries both names.
            if (arg.isPresent() && arg.getNameLong().equals("--all"))
            {
                // Takes the argument's boolean value rather than mere presence, so printAll
                // becomes whatever getValueBoolean reports for this argument, true or false.
                printAll = arg.getValueBoolean();
            }
        }
        // Called after the loop has finished so that doStuff sees the final printAll value.
        doStuff();
    }

    /**
     * Only appends to the collection supplied by the caller; it neither reads nor clears it, so
     * any arguments already in it are kept.
     */
    @Override
    protected void getArguments(Collection<Argument> argTargetCollection)
    {
        Argument arg;
        // Pairs the short name -a with the long name --all, while execute compares only the long
        // one. Being BOOLEAN and OPTIONAL, leaving it out does not touch printAll, so the
        // single-fact mode stays the default.
        arg = new Argument("-a", "--all", "Prints all facts.",
                ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL
        );
        argTargetCollection.add(arg);
    }

    /**
     * Produces every user-visible line of a run, choosing between the full numbered listing and a
     * single random fact by the current value of printAll. It is private and called only from
     * execute.
     */
    private void doStuff()
    {
        printVerboseLn("This is the essential Chuck-Norris-Module.");
        // The count is chuckFacts.length; for example, with 200 entries this prints "Number of
        // facts: 200", and the valid fact numbers are 1 to 200.
        printVerboseLn("Number of facts: " + chuckFacts.length);
        if (printAll)
        {
            // Walks the array in order, so the number each fact gets in this listing is the same
            // number the random branch reports for that entry.
            for (int i = 0; i < chuckFacts.length; i++)
            {
                // Printing i + 1 makes the numbering start at 1: index 0 prints as "1: ..." and
                // the last index, length - 1, prints as the length itself.
                this.getOutStream().println(
                        (i + 1) + ": " + chuckFacts[i]);
            }
        }
        else
        {
            // A new generator is built on every run, seeded with the current time in milliseconds
            // multiplied by the current thread's hash code. The int hash code is widened to long
            // and the product wraps on overflow, which Random accepts like any other seed; a hash
            // code of zero gives a seed of zero.
            Random generator = new Random(
                    System.currentTimeMillis()
                    * Thread.currentThread().hashCode());
            // nextInt(n) returns a value from 0 to n - 1, so idx is always a valid index; for
            // example, with 200 entries a draw of 57 selects chuckFacts[57].
            int idx = generator.nextInt(chuckFacts.length);
            // Reports idx + 1 so the number matches the --all listing; in the example above this
            // prints "Selected fact: 58", the same entry that --all shows as "58: ...".
            printVerboseLn("Selected fact: " + (idx + 1));
            // The fact is printed without a number prefix, unlike the lines in the full listing.
            this.getOutStream().println(chuckFacts[idx]);
        }
    }
}
