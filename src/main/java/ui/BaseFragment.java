package ui;

public class BaseFragment {
}
