package cn.selbelor.bhrw.app;

/** Marks the screens that host the right drawer (RightDrawerFragment). */
public interface DrawerHost {
}
