/*
 * A JUnit rule that installs a SecurityManager for the length of one test. Its exit check throws
 * ExitTrapped with the requested status, and it allows every other permission. The test's
 * statement runs inside that manager. The manager that was there before is put back when the test
 * ends, whether it passed or threw.
 */
package com.cytedex.comic;

import java.security.Permission;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * While a test runs, System.exit(n) throws {@link ExitTrapped} instead of ending the JVM, so that a test can
 * begin behind the app's signature check; the previous SecurityManager is restored afterwards.
 */
@SuppressWarnings("removal")
public class NoExitRule implements TestRule {

    /**
     * A SecurityException, so it propagates out of System.exit instead of the JVM halting. Tests
     * read status to see which exit code was requested.
     */
    public static final class ExitTrapped extends SecurityException {
        public final int status;

        ExitTrapped(int status) {
            super("System.exit(" + status + ") trapped");
            this.status = status;
        }
    }

    @Override
    public Statement apply(final Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                SecurityManager previous = System.getSecurityManager();
                System.setSecurityManager(new SecurityManager() {
                    @Override
                    public void checkExit(int status) {
                        throw new ExitTrapped(status);
                    }

                    @Override
                    public void checkPermission(Permission perm) {
                    }

                    @Override
                    public void checkPermission(Permission perm, Object context) {
                    }
                });
                try {
                    base.evaluate();
                } finally {
                    // In finally so that a failing test still restores the previous manager.
                    System.setSecurityManager(previous);
                }
            }
        };
    }
}
