/*
 * Shows the solved picture for reference during a game. It draws the sixteen tiles in index order
 * over the map, and Back returns to the same Game object, so the board, the running clock and the
 * music carry on.
 */
package puzzle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class Help extends Canvas{
    Command cBack;
    Game game;
    public Help(Game game)
    {
        this.game = game;
        setFullScreenMode(true);
        cBack = new Command("Back",Command.BACK,0);
        addCommand(cBack);
        setCommandListener(new CommandListener(){
            public void commandAction(Command c,Displayable s)
            {
                if(c==cBack){
                    callBack();
                    }
            }
        });
    }
    public void callBack()
    {
        game.ob.display.setCurrent(game);
    }


    public void paint(Graphics g)
    {
        g.setColor(99,93,89);
        g.fillRect(0,0,getWidth(),getHeight());
        g.drawImage(FirstCanvas.bMap,0,113,Graphics.TOP|Graphics.LEFT);
        int x = 0;
        int y = 0;
        // Uses the same grid of 33 by 28 pixel cells as Game.paint, but tile i is always in cell
        // i.
        for(int i=1;i<=FirstCanvas.TOTAL_IMAGE;i++){
           g.drawImage(FirstCanvas.IMAGES[i-1],x,y,Graphics.TOP|Graphics.LEFT);
           x+=33;
           if(i%4==0){
               x = 0;
               y+=28;
           }
   }
    }
}
