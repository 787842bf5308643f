// Stand-in for the shared library's task runner: runs a task on a thread of its own.
package common.task;

public class TaskRunner {
    public void execute(Runnable task) {
        new Thread(task, "TaskRunner").start();
    }
}
