/*
 * Splash screen that fills the background and draws the intro picture. Its Next command stops the
 * startup music, opens the menu and then loads the sixteen tile images into the static IMAGES
 * array that Game and Help draw from.
 */
package puzzle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class FirstCanvas extends Canvas{
    MyMidlet m;
    Image img;
    Command cNext;
    final static int TOTAL_IMAGE = 16;
    /**
     * Shared by Game.paint and Help.paint, with index i holding tile i; it stays null until Next
     * has been chosen once.
     */
    static Image[] IMAGES;
    static Image bMap;

    public FirstCanvas(MyMidlet m)
    {
        this.m=m;
        cNext = new Command("Next",Command.SCREEN,0);
        setFullScreenMode(true);
        try
        {
            img=Image.createImage("/first.png");
            bMap = Image.createImage("/bangladeshMap.png");
            
        }catch(Exception e){}
        addCommand(cNext);
        setCommandListener(new CommandListener(){
            public void commandAction(Command c,Displayable s)
            {
                stopMusic();
                callMenuScreen();

            }});
    }
    private void stopMusic()
    {
        try
        {
            m.amar.stop();
        }catch(Exception e){}
    }
    private void callMenuScreen()
    {
        m.menuScreen();
        try
        {
	IMAGES = new Image[TOTAL_IMAGE];

	for(int i=0; i < TOTAL_IMAGE; i++)
	{
		// Loads resources named by index, /0.png to /15.png; if one fails, the loop stops and the
		// later slots stay null.
		IMAGES[i]=Image.createImage("/" + i + ".png");
	}	
        }catch(Exception e)
        {
            System.out.println("ERROR OCCURRED"+e.toString());
        }
    }


    public void paint(Graphics g)
    {
        g.setColor(99,93,89);
        g.fillRect(0,0,getWidth(),getHeight());
        g.drawImage(img,0,0,Graphics.TOP|Graphics.LEFT);

    }
}
