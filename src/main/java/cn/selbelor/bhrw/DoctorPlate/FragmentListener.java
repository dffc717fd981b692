package cn.selbelor.bhrw.DoctorPlate;

/** Implemented by the host of UnSolveFragment: a refresh of the unsolved list reloads the solved one. */
public interface FragmentListener {
	void refreshSolved();
}
