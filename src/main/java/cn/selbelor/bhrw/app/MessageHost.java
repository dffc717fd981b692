package cn.selbelor.bhrw.app;

/** Marks the screens that host the message pages (MessageFragment and its siblings). */
public interface MessageHost {
}
