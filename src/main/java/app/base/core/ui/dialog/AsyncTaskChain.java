package app.base.core.ui.dialog;

public class AsyncTaskChain {
}
