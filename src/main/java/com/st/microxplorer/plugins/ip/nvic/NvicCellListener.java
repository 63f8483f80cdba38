package com.st.microxplorer.plugins.ip.nvic;

public  interface NvicCellListener {

  
 /**
  * The user changed the cell value.
  */
  public void cellChanged(int row, int col);
}
