package de.syvelin.view;

class RateProductUiUpdate implements Runnable {
	
	final RateProductThread task;
	
	RateProductUiUpdate(RateProductThread task) {
		this.task = task;
	}
	
	public void run() {
		
		
	}
}
