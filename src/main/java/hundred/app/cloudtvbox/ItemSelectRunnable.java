/*
 * Clears the click highlight of one list position; MainActivityItemClickListener posts it 100 ms
 * after setting that highlight, which gives a short flash.
 */
package hundred.app.cloudtvbox;

class ItemSelectRunnable implements Runnable {

    private final int position;
    
    final MainActivityItemClickListener owner;
    
    ItemSelectRunnable(MainActivityItemClickListener mai,int pos)
    {
        owner = mai;
        position = pos;
    }

    public void run(){
      owner.activity.channelAdapter.setItemHighlight(position, false);
    }
}
