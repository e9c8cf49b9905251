package app.ant.core.dialog;

public class CustomStatusDialog {
}
