/*
 * A console module that runs maintenance and load-test commands against the remote server returned
 * by getEmsServer(). getArguments publishes every BrmsOption as an Argument. execute then has
 * evaluateParameters copy the supplied values into instance fields, dispatches on the one command
 * short name held in cmd, and exits the JVM. The listing, inspection and deletion commands each
 * make one or a few remote calls and print the results, with more detail in verbose mode. The
 * user-task and claim/release commands can repeat one request count times: sequentially, in
 * parallel on a fixed pool, or at random staggered delays on a scheduled pool. Each run is timed
 * and summarised by printResult.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.brms.client.interfaces.messaging.data.Definition;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionInstance;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionInstanceList;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionList;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskVariable;
import com.jalderia.brms.client.interfaces.messaging.data.ProcessInstanceVariable;
import com.jalderia.ems.client.ConsoleClient;
import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;
import com.jalderia.erfsa.serializables.ErfSpecTaskShort;
import com.jalderia.erfsa.serializables.ErfTaskListFilter;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;

import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 * Option values live in the mutable fields below. Worker threads in the parallel modes read them,
 * so they must all be set by evaluateParameters before any request starts. The fields are only
 * overwritten, never reset, so a reused instance keeps values from an earlier execute call.
 */
public class BRMSMaintenance extends AbstractConsoleModule {
    ////////////////////////////////////////////////////////////////////////////
    /// FIELDS
    ////////////////////////////////////////////////////////////////////////////

    private String delpi;
    /**
     * Value of the LPD option; lpd only echoes it in its messages.
     */
    private String lpd;
    /**
     * Process definition name whose instances lpi lists.
     */
    private String lpi;
    /**
     * One process definition name or a comma-separated list; lz splits it.
     */
    private String lz;
    /**
     * Process instance id as text; tasks parses it with Long.parseLong.
     */
    private String tasks;
    /**
     * Shared by USERTASKS and ERFTASKS and read by every repeated request. For USERTASKS a numeric
     * value is treated as a process instance id and anything else as a user name; ERFTASKS rejects
     * numeric values.
     */
    private String userOrId;
    /**
     * Task id as text; claimReleaseTasks parses it to a Long before running any request.
     */
    private String taskId;
    /**
     * Number of repetitions for the repeatable commands. The repeat loops raise zero to one. It
     * also sizes the thread pools, the invokeAll timeout in minutes, the awaitTermination wait and
     * the maximum random delay.
     */
    private int count = 1;
    /**
     * When set and verbose output is off, user-task results are reduced to the size of the
     * returned list.
     */
    private boolean simple = false;
    /**
     * Timestamp pattern for the finish lines printed by doUserTask and printResult.
     */
    public final static String SDF_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Short name of the selected command option. When several command options are present, the one
     * evaluated last in argument order wins. It stays null when none is given, which makes execute
     * print the usage.
     */
    private String cmd;

    /**
     * Selects the parallel mode without delays, but only when random is not set.
     */
    private boolean async;

    /**
     * Takes precedence over async: whenever it is set, the randomly delayed mode runs, whether
     * async is set or not.
     */
    private boolean random;

    /**
     * Passed to getHumanTaskList only when the user-task value is a numeric process instance id.
     */
    private boolean includeFormular;

    private String pids;

    /**
     * User for claim/release; claimReleaseTasks refuses to run when it is blank.
     */
    private String taskUsername;

    /**
     * Seconds of maximum random delay per request. With the default 5 and count 4, each delay is
     * drawn below 20 seconds.
     */
    private int delayMultiplicator = 5;

    /**
     * Each constant carries the short and long flag, help text, value type and requirement.
     * evaluateParameters and execute identify options only by short name, so short names must stay
     * distinct across constants.
     */
    public static enum BrmsOption {
        LPD("-lpd", "--listProcessDef", "List all processdefinitions beeing available in BRMS", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL),

        LPI("-lpi", "--listProcessInstances", "List all processinstances started with a specific processdefinition available in BRMS (as example EMS.ERF.APPROVE.1_0_4)",
                ArgumentType.STRING, ArgumentRequirement.OPTIONAL),

        TASKS("-tasks", "--getProcessInstanceDetails", "Print out all Taskdetails for this specific processinstance.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL),

        DELPI("-delpi", "--deleteProcessinstance",
                "Deletes the specific processinstance in BRMS without further checks. Commaseparated list allowed in double qoutes, e.g. \"123, 124\".", ArgumentType.STRING,
                ArgumentRequirement.OPTIONAL),

        LZ("-lz", "--listZombies",
                "List all processinstances beeing not (more) related to an ERF in EMS database with a specific processdefinition (as example EMS.ERF.APPROVE.1_0_4). Commaseparated list allowed in double qoutes, e.g. \"EMS.ERF.APPROVE,EMS.ERF.CLEANUP,\".",
                ArgumentType.STRING, ArgumentRequirement.OPTIONAL),

        PIDS("-pids", "--processInstanceDataset", "Show process instance dataset for specified process instance id.", ArgumentType.LONG, ArgumentRequirement.OPTIONAL),

        USERTASKS("-ut", "--listUserTasks", "Print out all Taskdetails for a specific user. e.g. username@company.example or process instance.", ArgumentType.STRING,
                ArgumentRequirement.OPTIONAL),

        ERFTASKS("-et", "--listErfTasks", "Print out all Taskdetails for a specific user (username without @company.example) using the ErfList. e.g. username@company.example",
                ArgumentType.STRING, ArgumentRequirement.OPTIONAL),

        COUNT("-c", "--count", "Count of repepetions for command.", ArgumentType.INT, ArgumentRequirement.OPTIONAL),

        SIMPLE("-s", "--simple", "Less output for request.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL),

        ASYNC("-a", "--async", "Async requests.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL),
        
        RANDOM("-r", "--random", "Random delayed async requests.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL),
        
        DELAY_MULT("-d", "--delayMult", "Multiplicator for random requests.", ArgumentType.INT, ArgumentRequirement.OPTIONAL),

        FORMULAR("-f", "--formular", "Include formular data on requests.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL),
        
        CLAIMRELEASE("-cr", "--claim-and-release", "Perform claim and release on given task id.", ArgumentType.INT, ArgumentRequirement.OPTIONAL), 

        USERNAME("-u", "--username", "Username for claim/release option.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL);

        private String shortName;
        private String longName;
        private String description;
        private ArgumentType argType;
        private ArgumentRequirement argReq;

        BrmsOption(String shortName, String longName, String description, ArgumentType argType, ArgumentRequirement argReq) {
            this.shortName = shortName;
            this.longName = longName;
            this.description = description;
            this.argType = argType;
            this.argReq = argReq;
        }

        public String getShortName() {
            return shortName;
        }

        public String getLongName() {
            return longName;
        }

        public String getDescription() {
            return description;
        }

        public ArgumentType getArgType() {
            return argType;
        }

        public ArgumentRequirement getArgReq() {
            return argReq;
        }
    }

    /**
     * Registers one Argument per BrmsOption constant, in declaration order; the framework fills in
     * their presence and values before execute runs.
     */
    @Override
    protected void getArguments(Collection<Argument> args) {

        for (BrmsOption option : BrmsOption.values()) {
            args.add(new Argument(option.getShortName(), option.getLongName(), option.getDescription(), option.getArgType(), option.getArgReq()));
        }

    }

    /**
     * Copies each present argument into its field. Command options also set cmd; the modifier
     * options (count, simple, async, random, formular, username, delay multiplier) only set their
     * own field. Absent arguments are skipped up front, so the isPresent checks inside the
     * branches always hold.
     */
    private void evaluateParameters(Collection<Argument> args) {
        for (Argument arg : args) {
            printVerboseLn("checking argument " + arg.getNameShort() + " " + arg.getValue());
            if (!arg.isPresent()) {
                printVerboseLn("--> Argument " + arg.getNameLong() + " not provided");
                continue;
            }

            if (BrmsOption.DELPI.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                delpi = arg.getValue();
                cmd = arg.getNameShort();
            } else

            if (BrmsOption.LPD.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                lpd = arg.getValue();
                cmd = arg.getNameShort();
            } else

            if (BrmsOption.LPI.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                lpi = arg.getValue();
                cmd = arg.getNameShort();
            } else

            if (BrmsOption.LZ.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                lz = arg.getValue();
                cmd = arg.getNameShort();
            } else

            if (BrmsOption.TASKS.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                tasks = arg.getValue();
                cmd = arg.getNameShort();
            } else

            if (BrmsOption.PIDS.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                pids = arg.getValue();
                cmd = arg.getNameShort();
            } else

            if (BrmsOption.USERTASKS.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                // USERTASKS and ERFTASKS store into the same field; cmd later tells userOrErfTasks
                // which one was chosen.
                userOrId = arg.getValue();
                cmd = arg.getNameShort();
            } else

            if (BrmsOption.ERFTASKS.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                userOrId = arg.getValue();
                cmd = arg.getNameShort();
            } else
                
            if (BrmsOption.CLAIMRELEASE.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                taskId = arg.getValue();
                cmd = arg.getNameShort();
            } else

            if (BrmsOption.COUNT.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                count = Integer.valueOf(arg.getValue());
            } else

            if (BrmsOption.SIMPLE.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                // Boolean flags are set by presence alone; any value given with them is ignored.
                simple = true;
            } else

            if (BrmsOption.ASYNC.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                async = true;
            } else

            if (BrmsOption.RANDOM.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                random = true;
            } else

            if (BrmsOption.FORMULAR.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                includeFormular = true;
            } else

            if (BrmsOption.USERNAME.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                taskUsername = arg.getValue();
            } else

            if (BrmsOption.DELAY_MULT.getShortName().equals(arg.getNameShort()) && arg.isPresent()) {
                // On a parse failure the message is printed and the whole method returns, so
                // arguments after this one in the collection are not evaluated.
                try {
                    delayMultiplicator = Integer.parseInt(arg.getValue());
                }
                catch (Exception ex) {
                    getErrStream().println("Error parsing delay multiplicator. (" + ex.getMessage() + ")");
                    return;
                }
            } 
        }
    }

    /**
     * Evaluates the arguments, runs the selected command and then terminates the JVM with status
     * 0. Nothing after this call in the caller runs, even when only the usage text was printed.
     */
    @Override
    protected void execute(Collection<Argument> args) throws IllegalArgumentException {
        evaluateParameters(args);

        // Comparing the constant's short name against cmd is null-safe, so with no command every
        // test fails and the usage branch is reached.
        if (BrmsOption.DELPI.getShortName().equals(cmd)) {
            delpi(cmd, delpi);
        } else

        if (BrmsOption.LPD.getShortName().equals(cmd)) {
            lpd(cmd, lpd);
        } else

        if (BrmsOption.LPI.getShortName().equals(cmd)) {
            lpi(cmd, lpi);
        } else

        if (BrmsOption.LZ.getShortName().equals(cmd)) {
            lz(cmd, lz);
        } else

        if (BrmsOption.PIDS.getShortName().equals(cmd)) {
            pids(cmd, pids);
        } else

        if (BrmsOption.TASKS.getShortName().equals(cmd)) {
            tasks(cmd, tasks);
        } else
            
        if (BrmsOption.CLAIMRELEASE.getShortName().equals(cmd)) {
            // Uses taskId, taskUsername and the mode fields directly rather than parameters.
            claimReleaseTasks();
        } else

        if (BrmsOption.USERTASKS.getShortName().equals(cmd) || BrmsOption.ERFTASKS.getShortName().equals(cmd)) {
            userOrErfTasks();
        } else

        {
            // cmd is null when no command option was present; in that case only the usage is
            // printed, without the "Not supported" line.
            if (cmd != null) {
                getOutStream().format("Not supported command: %s%n%n", cmd);
            }
            getOutStream().println("Usage:");
            ConsoleClient.printArguments(getArguments(), getOutStream());
        }

        getOutStream().println("finished");

        getOutStream().println("");
        System.exit(0);
    }

    /**
     * Repeats the user-task or ERF-task lookup count times in one of three modes chosen by async
     * and random, collects each run's duration in milliseconds and prints a summary through
     * printResult.
     */
    private void userOrErfTasks() {

        // Computed once here and captured by the callable, so every run queries the same task
        // source.
        final boolean isErfTasks = BrmsOption.ERFTASKS.getShortName().equals(cmd);

        // Used only as the unit of the invokeAll timeout, which is count of these.
        final TimeUnit unit = TimeUnit.MINUTES;
        // Header and row format for printResult. Each row shows the 1-based row number and the
        // duration formatted by NumberFormat.
        final String resultHeader = "Task\tTime%n";
        final String resultFormat = "%s\t%6ss%n";

        // Taken before any request or scheduling, so the final execution time includes pool
        // start-up, random delays and waiting.
        long startTime = System.currentTimeMillis();

        // Sequential mode: each request completes before the next starts, on the calling thread.
        if (!async && !random) {

            getOutStream().format("Starting %s sequential requests.%n", count);
        
            // Zero is raised to one so at least one request runs. The start message above was
            // already printed with the original value.
            if (count == 0) {
                count = 1;
            }
    
            List<Long> times = new ArrayList<Long>();
            for (int i = 0; i < count; i++) {
    
                long time = doUserTask(isErfTasks, i);
                times.add(time);
            }
            
            printResult(resultHeader, resultFormat, times, startTime);

        }
        
        else {

        if (count == 0) {
            count = 1;
        }

        // One stateless callable is reused for every run; it only reads the shared fields.
        final Callable<Long> task = new Callable<Long>() {

            @Override
            public Long call() throws Exception {

                long time = doUserTask(isErfTasks, null);
                return time;
            }
        };

        // invokeAll and the scheduling loop need one list entry per run, so the same instance is
        // added count times.
        List<Callable<Long>> tasks = new ArrayList<Callable<Long>>();
        for (int i = 0; i < count; i++) {
            tasks.add(task);
        }

        // Seconds per request for awaitTermination in the delayed mode; for example, -c 3 waits up
        // to 30 seconds.
        int waitMultiplicator = 10; // NOTE delayed tasks 2x as much as time as tasks will execute

        if (async && !random) {
            
            getOutStream().format("Starting %s parallel requests.%n", count);
        
            // One thread per request, so all count requests can run at the same time.
            ExecutorService executorService = Executors.newFixedThreadPool(count);
            List<Future<Long>> futures = new ArrayList<Future<Long>>();
            try {

                // Blocks until all tasks finish or count minutes pass; tasks still running then
                // are cancelled. If interrupted, futures stays the empty list and no times are
                // reported.
                futures = executorService.invokeAll(tasks, count, unit);
            }
            catch (InterruptedException ex) {
                getOutStream().format("ExecutorService interupted: %s.%n", ex.getMessage());
                ex.printStackTrace();
            }
            
            List<Long> times = summarizeTimes(futures);
            
            printResult(resultHeader, resultFormat, times, startTime);

        } 
        
        else 
            
            {
            
                // Upper bound for the random delays in seconds; for example, -c 4 -d 5 gives 20.
                int maxDelayTime = delayMultiplicator * count;
                
                getOutStream().format("Starting %s parallel delayed requests. Maximum delay time is %d. %n", count, maxDelayTime);
                
                Random r = new Random();
                
                List<Integer> delays = new ArrayList<>();
                
                for (int i = 0; i < tasks.size(); i++) {

                    // Each delay is drawn independently from 0 inclusive to maxDelayTime
                    // exclusive, so duplicates are possible.
                    int delay = r.nextInt(maxDelayTime);
                    delays.add(delay);
                }
                
                // Sorting only makes the log list delays in ascending order. Each task still runs
                // on its own delay, and because all callables are identical, which delay pairs
                // with which entry does not matter.
                Collections.sort(delays, new Comparator<Integer>() {

                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1.compareTo(o2);
                    }});
                
                
                // count threads so requests whose delays overlap do not queue behind one another.
                ScheduledExecutorService executorService = Executors.newScheduledThreadPool(count);
                
                List<ScheduledFuture<Long>> schedules = new ArrayList<>();
                
                for (int i = 0; i < tasks.size(); i++) {
                    Callable<Long> callable = tasks.get(i);
                    int delay = delays.get(i);
                    schedules.add(executorService.schedule(callable, delay, TimeUnit.SECONDS));
                    getOutStream().println("scheduled task with delay: " + delay + "s");
                }

                try {
                    // shutdown refuses new tasks, but with the default ScheduledThreadPoolExecutor
                    // policy the delayed tasks already scheduled still run.
                    executorService.shutdown();
                }
                catch (SecurityException ex) {
                    getOutStream().println("SecurityException on shutdown request: " + ex.getMessage());
                }

                try {
                    long waittime = count * waitMultiplicator;
                    getOutStream().println("Wait to finish tasks... (" + waittime + "s)");
                    // The boolean result is ignored. If the wait expires first, summarizeTimes
                    // still blocks in get until each scheduled task has finished.
                    executorService.awaitTermination(waittime, TimeUnit.SECONDS);
                }
                catch (InterruptedException ex) {
                    getOutStream().println("Termination exception" + ex.getMessage());
                }
                
                List<Long> times = summarizeTimes(schedules);
                
                printResult(resultHeader, resultFormat, times, startTime);
            }

        }
    }

    /**
     * Prints one row per collected time and then the minimum, maximum and average. For times [120,
     * 80] with count 2, it prints min 80, max 120 and average 100.
     */
    private void printResult(final String resultHeader, final String resultFormat, List<Long> times, long startTime) {
        int n;
        long overallTime = 0;
        n = 1;

        getOutStream().format(resultHeader);

        // The sentinels survive only when times is empty, which makes min and max print N/A.
        long max = Long.MIN_VALUE;
        long min = Long.MAX_VALUE;
        for (Long l : times) {
            getOutStream().format(resultFormat, n++, NumberFormat.getInstance().format(l));
            overallTime += l;
            min = java.lang.Math.min(min, l);
            max = java.lang.Math.max(max, l);
        }

        getOutStream().format("Overall execution finished at %s.%n", new SimpleDateFormat(SDF_PATTERN).format(new Date()));
        getOutStream().format("Minimum time:   %10sms%n", (min != Long.MAX_VALUE) ? NumberFormat.getInstance().format(min) : "N/A");
        getOutStream().format("Maximum time:   %10sms%n", (max != Long.MIN_VALUE) ? NumberFormat.getInstance().format(max) : "N/A");
        // Divides by count rather than times.size(). The N/A guard depends on overallTime, so
        // all-zero durations also print N/A.
        getOutStream().format("Average time:   %10sms%n", (overallTime > 0) ? NumberFormat.getInstance().format((double) overallTime / (double) count) : "N/A");
        // Wall-clock time since the caller's startTime, not the sum of the individual durations.
        getOutStream().format("Execution time: %10sms%n", NumberFormat.getInstance().format(System.currentTimeMillis() - startTime));
    }
    
    /**
     * Repeats a claim followed by a release of one task for one user, count times, in the same
     * three modes and with the same timing summary as userOrErfTasks. Both inputs are checked
     * first, and no request is sent when either is invalid.
     */
    private void claimReleaseTasks() {
        final TimeUnit unit = TimeUnit.MINUTES;
        final String username = taskUsername;
        
        Long taskIdL = null;
        try {
            // A missing option leaves taskId null, and Long.parseLong(null) also throws
            // NumberFormatException, so that case ends here too.
            taskIdL = Long.parseLong(taskId);
        }
        catch (NumberFormatException e) {
            getErrStream().println("Could not parse given task id.");
            return;
        }
        
        if(StringUtils.isBlank(username)) {
            getErrStream().println("Username is empty.");
            return;
        }
        
        final String resultHeader = "Task\tTime%n";
        final String resultFormat = "%s\t%6ss%n";

        long startTime = System.currentTimeMillis();

        if (!async && !random) {

            getOutStream().format("Starting %s sequential requests.%n", count);
        
            if (count == 0) {
                count = 1;
            }
    
            List<Long> times = new ArrayList<Long>();
            for (int i = 0; i < count; i++) {
    
                // The loop index labels these sequential runs 1 to count.
                long time = doClaimRelease(taskIdL, username, i);
                times.add(time);
            }
            
            printResult(resultHeader, resultFormat, times, startTime);

        }
        
        else {

        // Zero is raised to one here as well, so the pool sizes and waits below are at least one.
        if (count == 0) {
            count = 1;
        }

        // The anonymous class can only capture effectively final locals, and taskIdL is assigned
        // twice, so it is copied into a final variable.
        final Long taskIdL1 = taskIdL;
        final Callable<Long> task = new Callable<Long>() {

            @Override
            public Long call() throws Exception {

                long time = doClaimRelease(taskIdL1, username, null);
                return time;
            }
        };

        List<Callable<Long>> tasks = new ArrayList<Callable<Long>>();
        for (int i = 0; i < count; i++) {
            tasks.add(task);
        }

        int waitMultiplicator = 10; // NOTE delayed tasks 2x as much as time as tasks will execute

        if (async && !random) {
            
            getOutStream().format("Starting %s parallel requests.%n", count);
        
            // Fixed pool of count threads; invokeAll below waits up to count minutes and cancels
            // unfinished runs.
            ExecutorService executorService = Executors.newFixedThreadPool(count);
            List<Future<Long>> futures = new ArrayList<Future<Long>>();
            try {

                futures = executorService.invokeAll(tasks, count, unit);
            }
            catch (InterruptedException ex) {
                getOutStream().format("ExecutorService interupted: %s.%n", ex.getMessage());
                ex.printStackTrace();
            }
            
            List<Long> times = summarizeTimes(futures);
            
            printResult(resultHeader, resultFormat, times, startTime);

        } 
        
        else 
            
            {
            
                // For example, -c 10 with the default multiplier of 5 spreads the runs over delays
                // below 50 seconds.
                int maxDelayTime = delayMultiplicator * count;
                
                getOutStream().format("Starting %s parallel delayed requests. Maximum delay time is %d. %n", count, maxDelayTime);
                
                Random r = new Random();
                
                List<Integer> delays = new ArrayList<>();
                
                for (int i = 0; i < tasks.size(); i++) {

                    int delay = r.nextInt(maxDelayTime);
                    delays.add(delay);
                }
                
                Collections.sort(delays, new Comparator<Integer>() {

                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1.compareTo(o2);
                    }});
                
                
                ScheduledExecutorService executorService = Executors.newScheduledThreadPool(count);
                
                List<ScheduledFuture<Long>> schedules = new ArrayList<>();
                
                for (int i = 0; i < tasks.size(); i++) {
                    Callable<Long> callable = tasks.get(i);
                    int delay = delays.get(i);
                    schedules.add(executorService.schedule(callable, delay, TimeUnit.SECONDS));
                    getOutStream().println("scheduled action with delay: " + delay + "s");
                }

                try {
                    // Already scheduled delayed runs still execute after shutdown under the
                    // default policy.
                    executorService.shutdown();
                }
                catch (SecurityException ex) {
                    getOutStream().println("SecurityException on shutdown request: " + ex.getMessage());
                }

                try {
                    long waittime = count * waitMultiplicator;
                    getOutStream().println("Wait to finish actions... (" + waittime + "s)");
                    executorService.awaitTermination(waittime, TimeUnit.SECONDS);
                }
                catch (InterruptedException ex) {
                    getOutStream().println("Termination exception" + ex.getMessage());
                }
                
                List<Long> times = summarizeTimes(schedules);
                
                printResult(resultHeader, resultFormat, times, startTime);
            }

        }
    }
    
    /**
     * Collects results in the order of the futures, blocking on each. Entries whose task failed or
     * whose wait was interrupted are reported and skipped, so the list can be shorter than count.
     */
    private List<Long> summarizeTimes(List<? extends Future<Long>> futures) {
        List<Long> times = new ArrayList<Long>();
        for (Future<Long> future : futures) {

            try {
                long time = future.get();
                times.add(time);
            }
            catch (InterruptedException e) {
                getErrStream().println("ERROR reading result of scheduled task.");
            }
            catch (ExecutionException e) {
                getErrStream().println("ERROR reading result of scheduled task.");
            }
        }
        return times;
    }
    
    /**
     * Times one claim/release pair and prints its duration. A null index means a parallel run,
     * which is labelled by thread id.
     */
    private long doClaimRelease(Long taskIdL, String username, Integer i) {
        long start = System.currentTimeMillis();

        // Sequential runs pass 0-based i and are shown 1-based.
        long id = (i == null) ? Thread.currentThread().getId() : i + 1;

        claimRelease(taskIdL, username, id);

        long end = System.currentTimeMillis();

        final long duration = end - start;
        getOutStream().format("%s: Commands executed in %s milliseconds.%n", id, duration);
        return duration;
    }

    /**
     * Times one task lookup, always with no limit value of -1 and no attached lot count. Unlike
     * doClaimRelease, it prints a finish timestamp rather than the duration.
     */
    private long doUserTask(final boolean isErfTasks, Integer i) {
        long start = System.currentTimeMillis();

        usertasks(cmd, userOrId, isErfTasks, -1, false);

        long end = System.currentTimeMillis();

        final long duration = end - start;

        long id = (i == null) ? Thread.currentThread().getId() : i + 1;

        getOutStream().format("%s: Execution finished at %s.%n", id, new SimpleDateFormat(SDF_PATTERN).format(new Date()));
        return duration;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// METHODS
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Delete process instances by id (may be comma separated list).
     *
     * @param command
     * @param param
     */
    private void delpi(String command, String param) {
        // Parses all ids before deleting anything, then deletes them one by one in input order.
        getOutStream().format("Running %s with %s%n", command, param);

        List<Long> pids = new ArrayList<>();
        try {
            // For example, "123, 124" splits into "123" and " 124", and each token is trimmed
            // before parsing.
            if (param.contains(",")) {

                printVerboseLn("Splitting input argument: " + param);
                String[] split = StringUtils.split(param, ",");
                for (String processId : split) {

                    // StringUtils.split merges adjacent commas, so only whitespace-only tokens
                    // such as the middle of "1, ,2" reach the else branch.
                    if (StringUtils.isNotBlank(processId)) {
                        pids.add(Long.parseLong(StringUtils.trim(processId)));
                    }
                    else {
                        getOutStream().println("Skipping empty split paramerter.");
                    }
                }
            }
            else {
                pids.add(Long.parseLong(param));
            }
        }
        catch (Exception e) {
            // Any unparsable id aborts the whole command before any deletion.
            getOutStream().format("Failed to parse input argument %s.%n", command);
            e.printStackTrace(getOutStream());
            return;
        }

        try {

            // An exception stops the loop; ids deleted before it stay deleted and later ids are
            // not attempted.
            for (Long processId : pids) {
                getOutStream().format("Deletion of %s", processId);
                getEmsServer().deleteBRMSProcess(processId);
                getOutStream().format(" successful.%n");
            }

            getOutStream().format("Completing deletion of %s%n", delpi);
        }
        catch (RemoteException e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }
        catch (Exception e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }

        getOutStream().println("");
        getOutStream().println("");
    }

    /**
     * Get all process instances of the related processdefinitions (may be comma separated list). Get all known process instances from EMS DB used by ERF specs. The
     * difference of both lists is the list of zombie processinstances.
     *
     * @param command
     * @param param
     */
    private void lz(String command, String param) {
        // Lists process instances of the given definitions that no spec record in the server's
        // database references. Verbose mode also prints the sorted lists and each zombie's task
        // data.
        getOutStream().format("Running %s with %s%n", command, param);

        List<String> definitions = new ArrayList<>();
        try {
            // Tokens are trimmed and whitespace-only tokens are skipped; a value without a comma
            // is used as given.
            if (param.contains(",")) {

                printVerboseLn("Splitting input argument: " + param);
                String[] split = StringUtils.split(param, ',');
                for (String def : split) {

                    if (StringUtils.isNotBlank(def)) {
                        definitions.add(StringUtils.trim(def));
                    }
                    else {
                        getOutStream().println("Skipping empty split paramerter.");
                    }
                }
            }
            else {
                definitions.add(param);
            }
        }
        catch (Exception e) {
            getOutStream().format("Failed to parse argument %s.%n", command);
            e.printStackTrace(getOutStream());
            return;
        }

        try {
            List<DefinitionInstance> brmsInstances = new ArrayList<>();

            for (String def : definitions) {

                printVerboseLn("Get BRMS prozessinstances for definition " + def);
                // One remote call per definition; the instances of all definitions are pooled
                // before comparison.
                DefinitionInstanceList brmsProcessInstanceList = getEmsServer().getBRMSProcessInstanceList(def);
                printVerboseLn("Found " + brmsProcessInstanceList.getInstances().size() + " processinstances for " + def);
                brmsInstances.addAll(brmsProcessInstanceList.getInstances());
            }

            printVerboseLn("");
            printVerboseLn("Get BRMS known prozessinstances from EMS DB");
            List<SerializableSpecSystem> spec_getAllHavingPI = getEmsServer().getSpecGetAllHavingPI();
            printVerboseLn("Found " + spec_getAllHavingPI.size() + " processinstances references in EMS DB");
            printVerboseLn("");

            // Add process instances to list
            ArrayList<String> brmsPi = new ArrayList<>();
            ArrayList<String> validPi = new ArrayList<>();

            // Matching is by exact string equality, so both sides must render ids in the same
            // decimal form.
            for (DefinitionInstance x : brmsInstances) {
                brmsPi.add(x.getId());
            }
            for (SerializableSpecSystem x : spec_getAllHavingPI) {
                validPi.add(String.valueOf(x.getProcessInstanceId()));
            }

            // Print sorted instance lists
            if (isVerbose()) {
                // The lists are sorted only for the verbose printout; the difference below does
                // not depend on order.
                Collections.sort(brmsPi);
                Collections.sort(validPi);
                getOutStream().format("ERF    PI: %s  %s%n", validPi.size(), validPi);
                getOutStream().format("BRMS   PI: %s  %s%n", brmsPi.size(), brmsPi);
            }

            // Calculate zombie processinstances
            ArrayList<String> zombiePi = new ArrayList<>(brmsPi.size());
            zombiePi.addAll(brmsPi);
            zombiePi.removeAll(validPi);

            if (zombiePi.isEmpty()) {
                getOutStream().format("No processinstance zombies found.%n");
                return;
            }

            // Validate zombie result
            boolean validResult = true;
            // Rechecks each zombie against the valid list; any hit is reported and suppresses the
            // task detail output below.
            for (String checkedPi : zombiePi) {
                if (validPi.contains(checkedPi)) {
                    getOutStream().format("Error  %s  is not a zombie processinstance %n", checkedPi);
                    validResult = false;
                }
            }

            getOutStream().println("Definitions: " + definitions);
            getOutStream().format("Zombie PI: %s  %s%n", zombiePi.size(), zombiePi);
            getOutStream().println("");
            getOutStream().println("NOTE: Check the detail data (definition, tasks, etc.) of the processinstance before deleting a processinstance.");

            if (!validResult) {
                getOutStream().println("Detection of zombies failed. One of the detected zombies is in the valid processinstance list.");
                return;
            }

            if (isVerbose()) {
                for (String zombie : zombiePi) {

                    // The task lookup needs numeric ids; a non-numeric one ends the command
                    // through the generic catch.
                    long zombieId = Long.parseLong(zombie);
                    HumanTaskListResult humanTaskList = getEmsServer().getHumanTaskList(zombieId, false);
                    printTaskResult(humanTaskList, zombieId);
                }
            }
        }
        catch (RemoteException e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }
        catch (Exception e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }

        getOutStream().println("");
        getOutStream().println("");
    }

    /**
     * Get all definitions from BRMS
     *
     * @param command
     * @param param
     */
    private void lpd(String command, String param) {
        // param is only echoed in the messages. Verbose mode prints one definition per line;
        // otherwise the whole list is printed on one line.
        getOutStream().format("Running %s%n", command);

        try {
            getOutStream().format("Get processdefinitions from BRMS/Guvnor.%n");
            DefinitionList result = getEmsServer().getBRMSProcessDefinitions();
            // A null result, a null list and an empty list are all reported the same way.
            if (result == null || result.getDefinitions() == null || result.getDefinitions().isEmpty()) {
                getOutStream().format("No processdefinitions found. (param=%s) %n", param);
                return;
            }

            if (isVerbose()) {
                getOutStream().format("Found  %s  processdefinition(s). (param=%s) %n", result.getDefinitions().size(), param);
                for (Definition def : result.getDefinitions()) {
                    getOutStream().println(def);
                }
            }
            else {
                getOutStream().format("Result of %s, result:%s: ", command, result.getDefinitions().toString());
            }
        }
        catch (RemoteException e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }
        catch (Exception e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }

        getOutStream().println("");
        getOutStream().println("");
    }

    /**
     * Get process instance related to process definition.
     *
     * @param command
     * @param param
     */
    private void lpi(String command, String param) {
        // Verbose mode also fetches and prints the dataset of every instance, one extra remote
        // call each.
        getOutStream().format("Running %s with %s%n", command, param);

        try {
            getOutStream().format("Get processinstances from BRMS for processdefinition %s.%n", param);
            DefinitionInstanceList result = getEmsServer().getBRMSProcessInstanceList(param);
            if (result == null || result.getInstances() == null || result.getInstances().isEmpty()) {
                getOutStream().format("No processinstances found for %s.%n", param);
                return;
            }

            if (isVerbose()) {
                getOutStream().format("Found  %s  processinstance(s) for processdefinition %s.%n", result.getInstances().size(), param);
                for (DefinitionInstance inst : result.getInstances()) {
                    getOutStream().println(inst);
                    // Instance ids must be numeric for the dataset call; a parse failure ends the
                    // listing through the generic catch.
                    long pid = Long.parseLong(inst.getId());
                    String dataset = getEmsServer().getBRMSProcessInstanceDataset(pid);
                    getOutStream().println(dataset);
                }
            }
            else {
                getOutStream().format("Result of %s: %s%n", command, result.getInstances().toString());
            }
        }
        catch (RemoteException e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }
        catch (Exception e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }

        getOutStream().println("");
        getOutStream().println("");
    }

    /**
     * Get process instances dataset related to process instance id.
     *
     * @param command
     * @param param
     */
    private void pids(String command, String param) {
        // Fetches and prints the dataset string for one numeric process instance id.
        getOutStream().format("Running %s with %s%n", command, param);

        try {
            getOutStream().format("Get processinstances dataset from BRMS for processinstance id %s.%n", param);

            Long processInstanceId = null;
            try {
                processInstanceId = Long.parseLong(param);
            }
            catch (NumberFormatException ex) {
                getErrStream().println("ERROR parsing processinstance id value: " + param);
                // Returns before the trailing blank lines that the other paths print.
                return;
            }

            String result = getEmsServer().getBRMSProcessInstanceDataset(processInstanceId);

            // Both a null and an empty dataset are reported as no data.
            if (result == null || result.isEmpty()) {
                getOutStream().format("No processinstance dataset returned for process instance id %s.%n", param);
                return;
            }

            getOutStream().format("Result of %s:%n", command);
            getOutStream().format("%s", result);
        }
        catch (RemoteException e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }
        catch (Exception e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }

        getOutStream().println("");
        getOutStream().println("");
    }

    /**
     * Print tasks for process instance.
     *
     * @param command
     * @param param
     */
    private void tasks(String command, String param) {
        // Prints the human task data of one process instance: formatted by printTaskResult in
        // verbose mode, otherwise as the result's toString.
        getOutStream().format("Running %s with %s%n", command, param);

        try {
            // A non-numeric value is reported through the generic Exception catch.
            final long id = Long.parseLong(param);
            final HumanTaskListResult result = getEmsServer().getHumanTaskList(id, false);
            if (isVerbose()) {
                printTaskResult(result, id);
            }
            else {
                getOutStream().format("Result of %s: %s%n", command, result.toString());
            }
        }
        catch (RemoteException e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }
        catch (Exception e) {
            getOutStream().format("Failed to complete %s.%n", command);
            e.printStackTrace(getOutStream());
        }

        getOutStream().println("");
    }

    /**
     * Claim and release the task for a given user.
     *
     * @param taskIdL
     * @param userId
     * @param threadId
     */
    private void claimRelease(final Long taskIdL, final String userId, long threadId) {

        // Claim and release run as two independent steps. A failure in the claim is only printed,
        // and the release is still attempted.
        try {
            // A non-null return is an error text printed to stderr without a newline; the INFO
            // line still follows it.
            String error = getEmsServer().claimHumanTask(userId, taskIdL);
            if (error != null) {
                getErrStream().print(error);
            }

            getOutStream().format("%d:\tINFO: claimed task %d.%n", threadId, taskIdL);
        }
        catch (RemoteException e) {
            getErrStream().format("%d:\tERROR: claim - remote command failed: %s.%n", threadId, e.getMessage());
        }
        catch (Exception e) {
            getErrStream().format("%d:\tERROR: claim - command failed: %s.%n", threadId, e.getMessage());
        }

        try {
            String error = getEmsServer().releaseHumanTask(userId, taskIdL);
            if (error != null) {
                getErrStream().print(error);
            }

            getOutStream().format("%d:\tINFO: released task %d.%n", threadId, taskIdL);
        }
        catch (RemoteException e) {
            getErrStream().format("%d:\tERROR: release - remote command failed: %s.%n", threadId, e.getMessage());
        }
        catch (Exception e) {
            getErrStream().format("%d:\tERROR: release - command failed: %s.%n", threadId, e.getMessage());
        }
    }

    /**
     * Get tasks for username or process instance id.
     *
     * @param command
     * @param usernameOrProcessId
     * @param isErfTasks
     * @param limit
     * @param attachedLotCount
     */
    private void usertasks(String command, String usernameOrProcessId, boolean isErfTasks, Integer limit, boolean attachedLotCount) {
        // Looks up tasks either through the ERF task list filtered by operator or through the
        // human task list by user name or process instance id. The output is verbose, size-only or
        // toString depending on isVerbose and simple. It runs concurrently in the parallel modes,
        // so lines are prefixed with the thread id.
        getOutStream().format("%s: Running %s with %s%n", Thread.currentThread().getId(), command, usernameOrProcessId);

        Long processId = null;

        try {

            // Whether the value is numeric decides its meaning; the parse failure for a user name
            // is only logged in verbose mode.
            try {
                processId = Long.parseLong(usernameOrProcessId);
            }
            catch (NumberFormatException e) {
                printVerboseLn(e.getMessage());
            }

            if (isErfTasks) {

                if (processId != null) {
                    getErrStream().println(Thread.currentThread().getId() + ": ERROR process id not supported for erf tasks.");
                    return;
                }

                // Every criterion is set to "all" except the operator, which is the given user.
                // Terminated entries and drafts are excluded, and only the "Erf" spec type is
                // requested.
                ErfTaskListFilter filter = new ErfTaskListFilter();
                filter.setTaskType("all");
                filter.setErfOwner("all");
                filter.setTaskOperator(usernameOrProcessId);
                filter.setErfState("all");
                filter.setErfRequestor("all");
                filter.setModule("all");
                filter.setProduct("all");
                filter.setMainRoute("all");
                filter.setShowTerminated(false);
                filter.setSpecType("Erf");
                filter.setFacility("all");
                filter.setShowDrafts(false);

                List<ErfSpecTaskShort> erfTaskList = getEmsServer().getERFTaskList(filter, limit, attachedLotCount);
                if (isVerbose()) {
                    printErfTaskResult(erfTaskList, usernameOrProcessId);
                }
                else if (simple) {
                    getOutStream().format("%s: Returned list with %s tasks.", Thread.currentThread().getId(), erfTaskList.size());
                }
                else {
                    getOutStream().format("%s: Result of %s: %s", Thread.currentThread().getId(), command, erfTaskList.toString());
                }
            }
            else {

                // The user-name lookup below always passes false, so the formular flag only
                // affects process instance lookups.
                if (processId == null && includeFormular) {
                    getOutStream().println("NOTE: disabled formular inclusion for all user tasks.");
                }

                final HumanTaskListResult result = (processId == null) ? getEmsServer().getHumanTaskList(usernameOrProcessId, false) : getEmsServer().getHumanTaskList(
                        processId.longValue(), includeFormular);

                if (isVerbose()) {
                    printTaskResult(result, usernameOrProcessId);
                }
                else if (simple) {
                    getOutStream().format("%s: Returned list with %s tasks.", Thread.currentThread().getId(), result.getHumanTaskInfo().size());
                }
                else {
                    getOutStream().format("%s: Result of %s: %s%n", Thread.currentThread().getId(), command, result.toString());
                }
            }
        }
        catch (RemoteException e) {
            getOutStream().format("%s: Failed to complete %s.%n", Thread.currentThread().getId(), command);
            e.printStackTrace(getOutStream());
        }
        catch (Exception e) {
            getOutStream().format("%s: Failed to complete %s.%n", Thread.currentThread().getId(), command);
            e.printStackTrace(getOutStream());
        }

        getOutStream().println("");
    }

    ////////////////////////////////////////////////////////////////////////////
    /// HELPER
    ////////////////////////////////////////////////////////////////////////////

    private void printErfTaskResult(List<ErfSpecTaskShort> erfTaskList, Object id) {
        // A null list prints a message, while an empty list prints nothing.
        if (erfTaskList == null) {
            getOutStream().format("No task data for %s.%n", id);
        }
        else {

            for (ErfSpecTaskShort erfShort : erfTaskList) {
                getOutStream().format("%s", erfShort);
            }
        }
    }

    /**
     * Treats a null result, or one with neither task info nor process instance variables, as
     * empty. A Long id selects the process-instance wording of the empty message.
     */
    private void printTaskResult(HumanTaskListResult humanTaskList, Object id) {
        if (humanTaskList == null || (humanTaskList.getHumanTaskInfo().isEmpty() && humanTaskList.getPIVariables().isEmpty())) {
            if (id instanceof Long) {
                getOutStream().format("Process instance %s does not have any task data.%n", id);
            }
            else {
                getOutStream().format("No task data for %s.%n", id);
            }
        }
        else {
            // The variables of all tasks are printed on one line as key=value pairs separated by
            // two spaces, followed by the process instance variables.
            for (HumanTaskInfo hti : humanTaskList.getHumanTaskInfo()) {
                for (Map.Entry<String, HumanTaskVariable> htv : hti.getHTVariables().entrySet()) {
                    getOutStream().format("%s=%s  ", htv.getKey(), htv.getValue());
                }
            }

            for (ProcessInstanceVariable piv : humanTaskList.getPIVariables()) {
                // The variable's value is joined with no separator.
                getOutStream().format("%s=%s  ", piv.getName(), StringUtils.join(piv.getValue()));
            }

            getOutStream().println("");
            getOutStream().println("");
        }
    }
}
