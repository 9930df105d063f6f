/*
 * Runs an external command from a list of arguments and captures its standard output and error,
 * waiting no longer than an optional time limit. execute resets the status and calls run, which
 * starts the process, opens the output file if one is set, and starts one StreamPumper thread per
 * stream. It then joins both threads within the time budget, destroys the process and polls for
 * its exit value. Both pumpers feed the synchronized outputLog, which writes each line to the file
 * or the log and keeps the latest stdout lines. Status goes from init to running to done and can
 * be read from other threads.
 */
package com.dalrolia.common.core.command;

import com.dalrolia.common.core.exception.CommandRunnerException;
import com.dalrolia.common.core.util.ArrayUtil;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandRunner {
    private static final Log log = LogFactory.getLog(CommandRunner.class);

    private static final int STDOUT_COMMAND = 1;
    private static final int STDERR_COMMAND = 2;
    private static final int STATUS_INIT = 1;
    private static final int STATUS_RUNNING = 2;
    private static final int STATUS_DONE = 3;

    /**
     * Path of the file that receives the output lines; when null, lines go to the logger instead.
     */
    private String out = null;
    private boolean append = false;
    private List<String> commandArgs = new ArrayList<>();
    protected PrintWriter fos = null;
    private boolean failOnError = false;
    /**
     * Number of stdout lines kept in outputLines; zero or less keeps none.
     */
    private int maxOutputLines = 0;
    /**
     * Created lazily by run when null and never cleared, so a second execute adds to the lines of
     * the first.
     */
    private List<String> outputLines = null;
    /**
     * Zero or less means no limit; run then overwrites it with Long.MAX_VALUE, so the getter
     * returns that value afterwards.
     */
    private long msMaxDuration = 0;
    private long msDuration = 0;
    private int exitCode = -1;
    private int status = STATUS_INIT;
    private boolean flushOutput = false;
    private Process proc = null;

    public int execute() throws CommandRunnerException {
        setStatus(STATUS_INIT);
        // -1 marks that no duration has been measured yet; run sets the real value once the
        // pumpers are joined.
        msDuration = -1;
        exitCode = run(commandArgs);
        return exitCode;
    }

    protected int run(List<String> args) throws CommandRunnerException {
        int err = -1;

        try {
            String str = "";

            // Builds a space-separated copy of the command, with a trailing space, used only for
            // the trace log.
            for (int i = 0; i < args.size(); i++) {
                str += (args.get(i)) + " ";
            }

            log.trace(str);

            if (outputLines == null) {
                outputLines = new ArrayList<String>();
            }

            String[] command = new String[args.size()];
            args.toArray(command);

            // Status becomes running only after exec returns; if exec throws, the finally block
            // still moves it to done.
            setProcess(Runtime.getRuntime().exec(command));
            setStatus(STATUS_RUNNING);

            if (out != null) {
                // The file is opened after the process has started, so a FileWriter failure goes
                // through the IOException path and destroys the process.
                fos = new PrintWriter(new FileWriter(out, append));
                log.trace("Output redirected to " + out);
            }

            StreamPumper inputPumper = new StreamPumper(getProcess().getInputStream(), STDOUT_COMMAND);
            StreamPumper errorPumper = new StreamPumper(getProcess().getErrorStream(), STDERR_COMMAND);
            inputPumper.start();
            errorPumper.start();
            if (msMaxDuration <= 0) {
                msMaxDuration = Long.MAX_VALUE;
            }
            long startTime = System.currentTimeMillis();
            // The stdout pumper gets the whole budget; with no limit this waits until the stream
            // ends.
            inputPumper.join(msMaxDuration);
            long curTime = System.currentTimeMillis();
            msDuration = (curTime - startTime);

            // Only the time left is given to the stderr pumper, e.g. a 10000 ms limit with stdout
            // ending after 3000 ms leaves 7000 ms; if stdout used it all, stderr is not waited
            // for.
            if (msDuration < msMaxDuration) {
                errorPumper.join(msMaxDuration - msDuration);
            }

            // Destroyed on every path, which stops a process that outlived the limit; pumpers
            // still alive are then interrupted, which ends their loop at the next sleep.
            getProcess().destroy();

            if (inputPumper.isAlive()) {
                inputPumper.interrupt();
            }

            if (errorPumper.isAlive()) {
                errorPumper.interrupt();
            }

            curTime = System.currentTimeMillis();
            msDuration = (curTime - startTime);
            // exitValue throws IllegalThreadStateException until the destroyed process has really
            // terminated, so this polls every 200 ms.
            while (true) {
                try {
                    err = getProcess().exitValue();
                    if (err != 0) {
                        log.error("'" + ArrayUtil.stringArrayToString(command) + "' return " + err);
                        // With failOnError a non-zero exit code throws; the finally block still
                        // marks done and closes the file, but execute does not record exitCode.
                        if (failOnError) {
                            throw new CommandRunnerException("Exec returned: " + err);
                        }
                    }
                    break;
                } catch (IllegalThreadStateException ex) {
                    Thread.sleep(200);
                }
            }
        } catch (IOException ioe) {
            if (getProcess() != null) {
                getProcess().destroy();
            }
            // toString adds the arguments and the lines kept so far to the message.
            throw new CommandRunnerException("Error exec: " + toString(), ioe);
        } catch (InterruptedException ex) {
            // stop the process and keep the interrupt status
            if (getProcess() != null) {
                getProcess().destroy();
            }
            Thread.currentThread().interrupt();
        } finally {
            setStatus(STATUS_DONE);
            if (fos != null) {
                fos.close();
            }
        }

        // Stays -1 when the wait was interrupted before an exit value was read.
        return err;
    }

    public void setCommandArgs(List<String> commandArgs) {
        if (commandArgs == null || commandArgs.size() == 0) {
            throw new IllegalArgumentException("commandArgs cannot be null or empty");
        }
        this.commandArgs = commandArgs;
    }

    public void setOutput(String out) {
        this.out = out;
    }

    public void setOutput(String out, boolean append) {
        this.out = out;
        this.append = append;
    }

    public void setFailonerror(boolean fail) {
        failOnError = fail;
    }

    /**
     * Synchronized because the two pumper threads call it at the same time. Without a file, stdout
     * lines are logged at debug and stderr lines at warn.
     */
    protected synchronized void outputLog(String line, int streamType) {
        if (fos == null) {
            switch (streamType) {
            case STDOUT_COMMAND:
                log.debug(line);
                break;
            default:
                log.warn(line);
            }
        } else {
            fos.println(line);
            if (flushOutput) {
                fos.flush();
            }
        }
        if (streamType == STDERR_COMMAND) {
            return;
        }
        // only standard output lines are kept, up to maxOutputLines
        if (maxOutputLines > 0) {
            // Oldest line is dropped first: with a maximum of 3 and lines a, b, c, d, the list
            // ends as b, c, d.
            if (outputLines.size() >= maxOutputLines) {
                outputLines.remove(0);
            }
            outputLines.add(line);
        }
    }

    /**
     * Reads one process stream line by line and hands each line to outputLog with its stream type;
     * error messages from its own loop go through outputLog too, so for stdout they also land in
     * outputLines.
     */
    class StreamPumper extends Thread {
        private BufferedReader din;
        private int streamType;
        private boolean endOfStream = false;
        private int SLEEP_TIME = 5;

        public StreamPumper(InputStream is, int streamType) {
            try {
                // ISO-8859-1 maps each byte to one character, so any byte sequence can be read;
                // the platform default charset is only a fallback.
                din = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                din = new BufferedReader(new InputStreamReader(is));
            }
            this.streamType = streamType;
        }

        /**
         * Reads at most one line per call; a null line marks end of stream, after which further
         * calls do nothing.
         */
        public void pumpStream() throws IOException {
            if (endOfStream) {
                return;
            }

            String line = din.readLine();

            if (line != null) {
                outputLog(line, streamType);
            } else {
                endOfStream = true;
            }
        }

        @Override
        public void run() {
            try {
                while (endOfStream == false) {
                    pumpStream();
                    sleep(SLEEP_TIME);
                }
            } catch (InterruptedException ie) {
                outputLog("InterruptedException : " + ie.getMessage(), streamType);
            } catch (IOException ioe) {
                outputLog("IOException : " + ioe.getMessage(), streamType);
            } finally {
                try {
                    if (din != null) {
                        din.close();
                    }
                } catch (IOException ioe) {
                    outputLog("Close, IOException : " + ioe.getMessage(), streamType);
                }
            }
        }
    }

    public int getMaxOutputLines() {
        return maxOutputLines;
    }

    public void setMaxOutputLines(int maxOutputLines) {
        this.maxOutputLines = maxOutputLines;
    }

    public List<String> getOutputLines() {
        return outputLines;
    }

    /**
     * A list supplied here is filled by outputLog in place of the one run would create.
     */
    public void setOutputLines(List<String> outputLines) {
        this.outputLines = outputLines;
    }

    public long getMsMaxDuration() {
        return msMaxDuration;
    }

    public void setMsMaxDuration(long msMaxDuration) {
        this.msMaxDuration = msMaxDuration;
    }

    /**
     * If set, the output file is flushed after each line written.
     * This slows down big outputs a lot.
     */
    public void setFlushOutput(boolean flushOutput) {
        this.flushOutput = flushOutput;
    }

    @Override
    public String toString() {
        // Lists the arguments, the kept output lines, the exit code and the duration, separated by
        // CRLF.
        String result = commandArgs.toString() + "\r\n";

        if (outputLines != null) {
            for (int i = 0; i < outputLines.size(); i++) {
                result += outputLines.get(i) + "\r\n";
            }
        }
        result += "Process exitCode = " + getExitCode() + "\r\n";
        result += "Process duration = " + getMsDuration() + " ms";
        return result;
    }

    public long getMsDuration() {
        return msDuration;
    }

    public int getExitCode() {
        return exitCode;
    }

    /**
     * Status access is synchronized so isRunning and isDone see the current value from other
     * threads.
     */
    private synchronized void setStatus(int status) {
        this.status = status;
    }

    public synchronized boolean isRunning() {
        return (status == STATUS_RUNNING);
    }

    public synchronized boolean isDone() {
        return (status == STATUS_DONE);
    }

    private synchronized void setProcess(Process proc) {
        this.proc = proc;
    }

    public synchronized Process getProcess() {
        return proc;
    }
}
