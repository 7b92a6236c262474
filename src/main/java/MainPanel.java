/*
 * Builds the applet's main AWT screen for viewing up to three grayscale images and a combined view
 * of them. The constructor reads applet parameters to set mode flags: math, extended math,
 * animation, RGB or images-only. It also counts how many images are present, then places image
 * panels, controls, a color bar and an ImageCombiner at fixed pixel positions. Those flags then
 * decide what actionPerformed, itemStateChanged and recombine do with each event. The combiner
 * does the work: it computes the combined image and returns selected pixels, which the scatter and
 * histogram windows plot against calibration labels. recombine first runs on the first paint and
 * runs again after gray-scaler updates or Compute.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Acts as the listener for its own buttons, checkboxes and choices, and for the combiner, the
 * image panels, the gray scaler and scatter plots, and tells them apart by event source and action
 * command.
 */
public class MainPanel extends Panel implements ActionListener,ItemListener{

  final boolean           debug=false;
  /**
   * Always filled with three panels by the constructor: ImageRGBPanel in RGB mode, ImageMathPanel
   * otherwise, even when the second or third image is absent.
   */
  ImagePanel
                          ip[];    //multiple ImagePanels
  /**
   * Used only in images-only mode: the clicked panel and the one clicked before it, which become
   * the X and Y axes of a scatter or 3D histogram.
   */
  int                     selectedPanel,
                          lastSelectedPanel;

  /**
   * Base panel size; the constructor adds leftOffset to the width and subtracts topOffset from the
   * height.
   */
  final int               WIDTH=670,
                          HEIGHT=700;

  ImageCombiner           comb; //canvas for viewing combined channels

  ColorBar                cbar;

  /**
   * Scatter, 3D Scatter, Histogram and 3D Histogram start disabled and are enabled when the
   * combiner reports "box_on".
   */
  Button
                          scatter,probe,
                          histo,
                          scat3d,
                          histo3d,
                          restore,
                          printme;

  /**
   * All five share dragGroup, so exactly one drag mode is checked at a time.
   */
  Checkbox                zoombox,
                          selectbox,
                          outlinebox,
                          transectbox,
                          distance;

  Button
                          animate,
                          step,
                          extrap,
                          compute;

  Label[]                 imageName=null;
  Color                   bgcolor;
  GrayScaler              gs;
  /**
   * Toggle states, each mirrored by its button's label or yellow background.
   */
  boolean                 isAnimating,probeEnabled,extrapEnabled;
  boolean                 doingMath,doingOnlyTwo,doingOnlyOne,doingExtendedMath,
                          doingAnim,doingImagesOnly,doingColors,doingRGB,
                          firstPaint=true;

  /**
   * Five tokens in order: first factor, first operator index, second factor, second operator
   * index, third factor.
   */
  String initialMath[]=null;  //user preference on math screen
  TYParse TYP;      //returns expression values
  Choice ops[];     //operator for two math groups
  TextField tf[];   //factors for two math groups
  /**
   * Each table is 768 bytes; successfully read tables fill consecutive slots, so slot k matches
   * colorChoice item k+2.
   */
  byte [][] colorTables=null; //array of color tables
  /**
   * One 768-byte table per image, or null where none was given or it could not be opened.
   */
  byte [][] imageColorTables=null; //array of color tables for R,G,B (3 tables)
  Choice colorChoice=null;         //pulldown choice of different colortables

  CheckboxGroup dragGroup;

  /**
   * Per image, entries 0 to 255 are label strings for pixel values, and entry 256 holds the units,
   * where a single space means no units.
   */
  String[][] calib;
  /**
   * Pixel value that getSelected uses to mark missing data; plots skip or blank such pixels.
   */
  int numberOfImages,
      missing=-1;

  Applet parent;

  String distUnit;
  boolean do3DGraphs;


  /**
   * Expects imData, imageFormat and imageLabels to have at least three slots; a null imData[2]
   * means two images, and null imData[1] and imData[2] mean one.
   */
  public MainPanel(ImageGrayPixels[] imData, 
                   String[] imageFormat,
                   String[] imageLabels, 
                   String sizes, 
                   String [][] calib, 
                   double[] missLevel, 
                   String distUnit,
		   Applet parent){

    this.parent=parent;
    this.calib=calib;
    this.distUnit = distUnit;

    // plain font for the controls, bold font for the image name labels
    Font       f=new Font("sansserif",Font.PLAIN,12);
    // Plain font for the controls; the bold metrics fm size the image-name labels further down.
    setFont(f);
    Font       b=new Font("sansserif",Font.BOLD,12);
    FontMetrics fm=getFontMetrics(b);

    bgcolor=parent.getBackground();

    // Any value of do_math turns math on, even "false"; include_3D below instead needs a value
    // starting with "t".
    String pval=parent.getParameter("do_math");
    if(pval!=null) doingMath=true;

    // Extended math adds the NDVI operator and implies ordinary math.
    pval=parent.getParameter("do_extended_math");
    if(pval!=null) {
      doingExtendedMath=true;
      doingMath=true;
    }

    // Missing tokens default to "0"; for example "2,1,3" gives {"2","1","3","0","0"}.
    pval = parent.getParameter("initial_math");
    if(pval!=null){
      StringTokenizer st=new StringTokenizer(pval,",");
      initialMath=new String[5];
      for(int i=0;i<5;i++){
        if(st.hasMoreTokens()) initialMath[i]=st.nextToken().trim();
        else initialMath[i]="0";
      }
    }

    pval=parent.getParameter("do_animation");
    if(pval!=null) doingAnim=true;

    pval=parent.getParameter("do_rgb");
    if(pval!=null) doingRGB=true;


    // Only slots 1 and 2 are tested for null. A null third slot gives two images, and a null
    // second and third slot give one image, which turns math, RGB and animation off.
    numberOfImages=3;  // The basic case!

    if(imData[2]==null){
      doingOnlyTwo=true;
      // With two images, animation is dropped whenever math or RGB was requested.
      if(doingMath||doingRGB) doingAnim=false;
      doingOnlyOne=false;
      numberOfImages=2;
    }

    if((imData[1]==null)&&(imData[2]==null)){
      doingMath=false;
      doingRGB=false;
      doingAnim=false;
      doingOnlyOne=true;
      doingOnlyTwo=false;
      numberOfImages=1;
    }


    // Math wins when both math and RGB are requested.
    if(doingMath&&doingRGB){
      System.out.println("Cannot do_math and do_rgb at the same time!");
      doingRGB=false;
    }


    //add specifyable color table choice
    String ct=parent.getParameter("colortable_filenames");
    String labels=parent.getParameter("colortable_labels");

    // add 3D plotting parameter
    do3DGraphs=false;
    pval=parent.getParameter("include_3D");
    if((pval!=null)&&(pval.toLowerCase().startsWith("t")))do3DGraphs=true;



    //offsets for centering when onlyOne image
    int topOffset=0;
    // With one image, topOffset -200 shifts every control up 200 pixels, and the resize call makes
    // the panel 730 by 900.
    int leftOffset=60;
    if(doingOnlyOne) topOffset=-200;
 
    setLayout(null);
    resize(WIDTH+leftOffset,HEIGHT-topOffset);

    // A colortable_filenames entry without a matching label throws inside the try, and that file
    // is skipped with a message.
    if(ct!=null){//read the names and color table files
      if(labels==null)
       System.out.println("Problem: no colortable_labels parameter found!!");
      StringTokenizer nst=new StringTokenizer(ct,",");
      int nnames=nst.countTokens();
      // A missing labels parameter is treated as an empty list, so every file is skipped.
      StringTokenizer sst=new StringTokenizer(labels==null?"":labels,",");
      int nlabels=sst.countTokens();
      if(nnames!=nlabels)
       System.out.println("Problem: # color table filenames <> # of names");
      // Sized for every name; slots after the last successful read stay null but are never
      // reachable from the choice.
      colorTables=new byte[nnames][];
      colorChoice=new Choice();
      colorChoice.setFont(f);
      // Items 0 and 1 are the prompt and "Original"; loaded tables start at item 2.
      colorChoice.add("Pick a color table");
      colorChoice.add("Original");
      colorChoice.addItemListener(this);
      for(int i=0;i<nnames;i++){
        try{
          String name=nst.nextToken();
          String label=sst.nextToken();
          URL url=new URL(parent.getDocumentBase(),name);
          DataInputStream dis=new DataInputStream(url.openStream());
          // k counts tables already added, so a failed read is overwritten by the next file and
          // the slots stay aligned with the choice.
          int k=colorChoice.getItemCount()-2; // a table that failed leaves no entry
          try{
            colorTables[k]=new byte[768];
            dis.readFully(colorTables[k]);
          }finally{ dis.close(); }
          colorChoice.add(label);
        }catch(Exception e){
          System.out.println("Problem reading colortable file: "+e);
        }
      }
    }


    //read a color table for each individual image
    ct=parent.getParameter("image_colortables");
    // All three slots start null; comb.setImageColorTables below is called only when the first one
    // was read.
    imageColorTables=new byte[3][];
    imageColorTables[0]=null;
    imageColorTables[1]=null;
    imageColorTables[2]=null;
    if(ct!=null){//read the names and color table files
      StringTokenizer nst=new StringTokenizer(ct,",");
      int nnames=nst.countTokens();
      if(numberOfImages!=nnames)
       System.out.println("Problem: # image_colortable names <> # of names");
      // A fourth or later name fails on the array index inside the try and is reported and skipped
      // like an unreadable file.
      for(int i=0;i<nnames;i++){
        try{
          String name=nst.nextToken();
          URL url=new URL(parent.getDocumentBase(),name);
          DataInputStream dis=new DataInputStream(url.openStream());
          try{
            imageColorTables[i]=new byte[768];
            dis.readFully(imageColorTables[i]);
          }finally{ dis.close(); }
        }catch(Exception e){
          System.out.println("Problem reading image_colortables file: "+e);
        }
      }
    }



    // Math layout: three 176 by 162 panels in a row, and below them factor fields and operator
    // choices between the panels, then Compute.
    if(this.doingMath){ //user sliders & pulldowns

      ip=new ImageMathPanel[3];

      //which one is selected panel?
      selectedPanel=0;
      lastSelectedPanel=0;


      // The third panel is built even when imData[2] is null.
      ip[0]=new ImageMathPanel(imageFormat[0],imData[0],
                               imageColorTables[0],
                               Color.red);
      ip[0].setBounds(leftOffset+10,topOffset+10,176,162);

      ip[1]=new ImageMathPanel(imageFormat[1],imData[1],
                               imageColorTables[1],
                               Color.green.darker());
      ip[1].setBounds(leftOffset+192,topOffset+10,176,162);


      ip[2]=new ImageMathPanel(imageFormat[2],imData[2],
                               imageColorTables[2],
                               Color.blue);
      ip[2].setBounds(leftOffset+374,topOffset+10,176,162);


      TYP=new TYParse();
      // see recombine below for the actual computation code

      ops=new Choice[2];
      // Index 0 is the blank "no operation" item; 1 to 4 are add, subtract, multiply and divide,
      // and 5 is NDVI in extended mode. recombine passes these indices to comb.combine.
      ops[0]=new Choice();
      ops[0].addItemListener(this);
      ops[0].setFont(f);
      ops[0].add("  ");
      ops[0].add("add");
      ops[0].add("subtract");
      ops[0].add("multiply");
      ops[0].add("divide");
      if(doingExtendedMath)ops[0].add("NDVI");
      ops[0].setBounds(leftOffset+141,topOffset+180,90,25);

      ops[1]=new Choice();
      ops[1].addItemListener(this);
      ops[1].setFont(f);
      // With two images, index 0 of the second operator reads "Result", so the first pair alone
      // gives the output.
      if(doingOnlyTwo) ops[1].add("Result");
      else ops[1].add("  ");
      ops[1].add("add");
      ops[1].add("subtract");
      ops[1].add("multiply");
      ops[1].add("divide");
      if(doingExtendedMath)ops[1].add("NDVI");
      ops[1].setBounds(leftOffset+329,topOffset+180,90,25);

      tf=new TextField[3];

      // Default formula: 1.0 times image 1 plus 1.0 times image 2, plus 1.0 times image 3 when
      // there are three; with two images the third factor is 0.0 with no operator.
      if(initialMath==null){
        ops[0].select(1);
        tf[0]=new TextField("1.0",8);
        tf[1]=new TextField("1.0",8);
        if(!doingOnlyTwo){
          tf[2]=new TextField("1.0",8);
          tf[2].setFont(f);
          ops[1].select(1);
        }else{
          tf[2]=new TextField("0.0",8); //not shown
          tf[2].setFont(f);
          ops[1].select(0);
        }
      }else{
        // Operator tokens must be integers within the choice's item range; anything else throws
        // out of the constructor.
        ops[0].select(Integer.parseInt(initialMath[1]));
        tf[0]=new TextField(initialMath[0],8);
        tf[1]=new TextField(initialMath[2],8);
        if(!doingOnlyTwo){
          tf[2]=new TextField(initialMath[4],8);
          ops[1].select(Integer.parseInt(initialMath[3]));
        }else{
          tf[2]=new TextField("0.0",8); //not shown
          ops[1].select(0);
        }
      }

      tf[0].setFont(f);
      tf[0].setBounds(leftOffset+78,topOffset+175,40,30);

      tf[1].setFont(f);
      tf[1].setBounds(leftOffset+260,topOffset+175,40,30);

      tf[2].setFont(f);
      tf[2].setBounds(leftOffset+442,topOffset+175,40,30);

      compute=new Button("Compute");
      compute.setBackground(bgcolor);
      compute.addActionListener(this);
      compute.setFont(f);
      compute.setBounds(leftOffset+560,topOffset+180,100,25);
    

    } else { 

      // RGB panels are 30 pixels taller than the math panels.
      if ( doingRGB ){
        ip = new ImageRGBPanel[3];
        ip[0] = new ImageRGBPanel( imageFormat[0],
                                   imData[0],
                                   Color.red );
      
        ip[0].setBounds( leftOffset+10, topOffset+10, 176, 192 );
    
        ip[1] = new ImageRGBPanel( imageFormat[1],
                                   imData[1],
                                   Color.green.darker() );
      
        ip[1].setBounds( leftOffset+192, topOffset+10, 176, 192 );
    
      
        ip[2] = new ImageRGBPanel( imageFormat[2],
                                   imData[2],
                                   Color.blue );
        ip[2].setBounds( leftOffset+374, topOffset+10, 176, 192 );
    
    
      } else {
        // Default layout: the same 176 by 162 panels as the math layout.
        ip = new ImageMathPanel[3];
        ip[0]=new ImageMathPanel(imageFormat[0],imData[0],
                                 imageColorTables[0], Color.red );
      
        ip[0].setBounds( leftOffset+10, topOffset+10, 176, 162 );
    
        ip[1] = new ImageMathPanel( imageFormat[1],
                                    imData[1],
                                    imageColorTables[1],
                                    Color.green.darker() );
    
        ip[1].setBounds( leftOffset+192, topOffset+10, 176, 162 );
    
        // With two images, image 1's format, data and table are copied into slot 2 of the caller's
        // arrays, so ip[2] and comb.setImageBlue get real data; ip[2] is still not added to the
        // screen.
        if(doingOnlyTwo){
           imageFormat[2]=imageFormat[0];
           imData[2]=imData[0];
           imageColorTables[2]=imageColorTables[0];
         
        }
      
        ip[2]=new ImageMathPanel(imageFormat[2],imData[2],
                                 imageColorTables[2], Color.blue );
        ip[2].setBounds( leftOffset+374, topOffset+10, 176, 162 );

        // Applies only to controls placed after this point; the image panels above keep topOffset
        // 0, and everything else moves up 30 pixels where no math row is shown.
        if(!doingOnlyOne) topOffset=-30;
      }
    }


     
    setLayout(null);
    // add the image panels for single, 2, and 3 image case
    if(!doingOnlyOne)add(ip[0]);
    // With one image no image panels are shown; with two images the third is shown only in math
    // mode.
    if(!doingOnlyOne)add(ip[1]);
    if(!doingOnlyOne)if(!doingOnlyTwo||doingMath) add(ip[2]);

    //add the math toys
    if(doingMath){
      add(tf[0]);
      add(ops[0]);
      add(tf[1]);
      add(ops[1]);
      add(tf[2]);
    }




    // basic action buttons

    scatter=new Button("Scatter");
    // Disabled until a region is selected on the combiner.
    scatter.setBackground(bgcolor);
    scatter.addActionListener(this);
    scatter.setEnabled(false);
    scatter.setFont(f);
    scatter.setBounds(leftOffset+560,topOffset+460,100,25);

    // add button for 3D graphs...
    scat3d=new Button("3D Scatter");
    // Added only when include_3D starts with "t", and only with three images or in math mode.
    scat3d.setBackground(bgcolor);
    scat3d.addActionListener(this);
    scat3d.setEnabled(false);
    scat3d.setFont(f);
    scat3d.setBounds(leftOffset+560,topOffset+490,100,25);

    histo=new Button("Histogram");
    histo.setBackground(bgcolor);
    histo.addActionListener(this);
    histo.setEnabled(false);
    histo.setFont(f);
    histo.setBounds(leftOffset+560,topOffset+520,100,25);

    histo3d=new Button("3D Histogram");
    histo3d.setBackground(bgcolor);
    histo3d.addActionListener(this);
    histo3d.setEnabled(false);
    histo3d.setFont(f);
    histo3d.setBounds(leftOffset+560,topOffset+550,100,25);

    printme=new Button("Print Image");
    printme.setBackground(bgcolor);
    printme.addActionListener(this);
    printme.setEnabled(true);
    printme.setFont(f);
    printme.setBounds(leftOffset+560,topOffset+580,100,25);

    animate=new Button("Animate");
    animate.setBackground(bgcolor);
    animate.addActionListener(this);
    animate.setEnabled(true);
    animate.setFont(f);
    isAnimating=false;
    animate.setBounds(leftOffset+560,topOffset+330,100,25);

    step=new Button("Step");
    step.setBackground(bgcolor);
    step.addActionListener(this);
    step.setEnabled(true);
    step.setFont(f);
    step.setBounds(leftOffset+560,topOffset+300,100,25);

    probe=new Button("Probe");
    probe.setBackground(bgcolor);
    probe.addActionListener(this);
    probe.setEnabled(true);
    probe.setFont(f);
    probeEnabled=false;
    probe.setBounds(leftOffset+560,topOffset+270,100,25);

    // Placed nowhere and not added here; the actionPerformed branch still toggles extrapEnabled if
    // it is ever the event source.
    extrap=new Button("Extrapolate");
    extrap.setBackground(bgcolor);
    extrap.addActionListener(this);
    extrap.setEnabled(true);
    extrap.setFont(f);
    extrapEnabled=false;

    dragGroup=new CheckboxGroup();

    // "Select region" starts checked, which matches comb.setEnableBox(true) near the end of the
    // constructor.
    zoombox=new Checkbox("Zoom & Roam",false,dragGroup);
    zoombox.setBackground(bgcolor);
    zoombox.addItemListener(this);
    zoombox.setFont(f);
    zoombox.setEnabled(true);
    zoombox.setBounds(leftOffset+560,topOffset+210,100,25);
    selectbox=new Checkbox("Select region",true,dragGroup);
    selectbox.setBackground(bgcolor);
    selectbox.addItemListener(this);
    selectbox.setFont(f);
    selectbox.setEnabled(true);
    selectbox.setBounds(leftOffset+560,topOffset+410,100,20);
    outlinebox=new Checkbox("Outline region",false,dragGroup);
    outlinebox.setBackground(bgcolor);
    outlinebox.addItemListener(this);
    outlinebox.setFont(f);
    outlinebox.setEnabled(true);
    outlinebox.setBounds(leftOffset+560,topOffset+435,100,20);
    transectbox=new Checkbox("Plot transect",false,dragGroup);
    transectbox.setBackground(bgcolor);
    transectbox.addItemListener(this);
    transectbox.setFont(f);
    transectbox.setEnabled(true);
    transectbox.setBounds(leftOffset+560,topOffset+360,100,20);
    distance=new Checkbox("Distance",false,dragGroup);
    distance.setBackground(bgcolor);
    distance.addItemListener(this);
    distance.setFont(f);
    distance.setEnabled(true);
    distance.setBounds(leftOffset+560,topOffset+385,100,20);

    restore=new Button("Restore");
    restore.setBackground(bgcolor);
    restore.addActionListener(this);
    restore.setEnabled(false);
    restore.setFont(f);
    restore.setBounds(leftOffset+560,topOffset+240,100,25);



    // add the action buttons
    if(doingMath) add(compute);

    // The drag-mode checkboxes are shown in every mode; Zoom & Roam is added further down.
    add(selectbox);
    add(outlinebox);
    add(transectbox);
    add(distance);


    // Scatter needs at least two images; 3D Histogram also needs include_3D.
    if(!doingOnlyOne){
      add(scatter);
      if(!doingOnlyTwo || doingMath)
        if(do3DGraphs)add(scat3d);  // add 3D buttons
     if(do3DGraphs) add(histo3d);
    
    }
    add(histo);
    if(doingAnim){
      add(animate);
      add(step);
    }
    // Images-only mode means that animation, math and RGB are all off; panel clicks then choose
    // the image shown.
    if(!doingAnim)
      if(!doingMath)
        if(!doingRGB)doingImagesOnly=true;

    

    add(probe);
    add(zoombox);
    add(restore);
    add(printme);




    // Always created and listened to, but shown only in RGB mode; its "gray_scaler_updated" events
    // feed all three panels and trigger recombine.
    gs=new GrayScaler(1,1,1);
    gs.addActionListener(this);

    if(doingRGB){
      Panel tmppane=new Panel();
      tmppane.add(gs);
      tmppane.setBounds(leftOffset+400,topOffset+620,139,28);
      add(tmppane);
    }


    // Later assignments win: RGB, then math, then the first image's name for animation or
    // images-only, otherwise "Image".
    String barlabel="Image";   //for colorbar label
    if(doingAnim||doingImagesOnly)
      barlabel=ip[0].getName();
     
    if(doingMath) barlabel="Result";

    if(doingRGB)barlabel="Color combination";

    // image name graphics

    imageName=new Label[3];  // can be 3 lines for maximum

    // Up to three bold caption lines under the combiner; they are narrowed to 315 pixels when the
    // color-table choice needs the space to the right.
    for( int i=0; i<3; i++){
      imageName[i]=new Label("  ",Label.LEFT);
      imageName[i].setFont(b);
      if(colorChoice==null)
        imageName[i].setBounds(leftOffset+10,
                       topOffset+620+i*fm.getHeight(),530,fm.getHeight());
      else
        imageName[i].setBounds(leftOffset+10,
                       topOffset+620+i*fm.getHeight(),315,fm.getHeight());
      add(imageName[i]);
    }
    
    // Wraps the three labels so a caption can span up to three lines of width 315.
    MPLabel caption=new MPLabel(imageName,fm,315);

    caption.setText(barlabel,3);

    // Placed in the 60-pixel strip left of the combiner, level with its top.
    cbar=new ColorBar(60,400,bgcolor,calib);
    cbar.setBounds(leftOffset-55,topOffset+210,60,400);


    // Receives the caption and color bar so it can update them itself.
    comb=new ImageCombiner(numberOfImages,calib,missLevel,
			   distUnit,caption,cbar);
    comb.addActionListener(this);
    comb.setBounds(leftOffset+10,topOffset+210,540,405);
    comb.setDoingMath(doingMath);
    // set image color tables
    if(imageColorTables[0]!=null) comb.setImageColorTables(imageColorTables);
    // pass the third image panel to the image combiner
    if(doingOnlyTwo) comb.setImageMathPanel((ImageMathPanel) ip[2]);


    // Both must be added so that their layout bounds take effect.
    add(cbar);
    add(comb);
    if(colorChoice!=null){
      colorChoice.setBounds(leftOffset+330,topOffset+620,200,25);
      add(colorChoice);
    }

    // Layout is validated and shown before the images are handed to the combiner.
    validate();
    show();
    // Slots that are null stay null here, except the two-image default case, where slot 2 holds
    // image 1.
    comb.setImageRed(imData[0],imageLabels[0]);
    comb.setImageGreen(imData[1],imageLabels[1]);
    comb.setImageBlue(imData[2],imageLabels[2]);


    // Listeners go on all three panels, including ones not added to the screen; the first panel
    // starts selected.
    ip[0].addActionListener(this);
    ip[0].setSelected(true);
    ip[1].addActionListener(this);
    ip[2].addActionListener(this);

    // With one image the combiner shows only the first.
    if(doingOnlyOne)comb.setImageToShow(0);

    // Format "units,xlen,ylen"; for example "km,10,20" calls setLengths(20.0, 10.0, "km"). Fewer
    // than three tokens or a non-number throws.
    if(sizes!=null){
      StringTokenizer st=new StringTokenizer(sizes,",");
      String units=st.nextToken().trim();
      double xlen=Double.valueOf(st.nextToken().trim()).doubleValue();
      double ylen=Double.valueOf(st.nextToken().trim()).doubleValue();
      comb.setLengths(ylen,xlen,units);
    }

    // the default
    comb.setEnableBox(true);

    // Probe type 2 for animation, 1 for math, 0 otherwise; animation takes precedence.
    if(doingAnim){
      comb.setProbeType(2);
    }else if(doingMath){
      comb.setProbeType(1);
      String tmp=parent.getParameter("probe_number_format");
      if(tmp!=null) comb.setMathProbeFormat(tmp);
    }else{
      comb.setProbeType(0);
    }

    validate();
  }





  /**
   * Print, combiner notices, plot selections and panel clicks are handled first. Gray-scaler
   * updates or one control action follow in a single else-if chain.
   */
  public void actionPerformed(ActionEvent e){

    Object  ob=e.getSource();

    // Print needs an enclosing Frame for the print dialog; without one nothing happens.
    if(ob==printme){

      Component me;
      // Walks up the parents from the combiner until a Frame or the top is reached.
      for(me=comb;(me!=null)&&(!(me instanceof Frame));me=me.getParent());

      if(me==null){
       return;
      }
      Toolkit tool=Toolkit.getDefaultToolkit();
      // Returns null when the user cancels the dialog or printing is unavailable.
      PrintJob pj=tool.getPrintJob((Frame) me,"Program",null);

      if(pj!=null){

        // render the combined image offscreen, then scale it onto the page
        Image im=createImage(comb.WIDTH,comb.HEIGHT);
        // The combiner is painted into an offscreen image of its own size, which is then scaled
        // onto the page.
        Graphics gg=im.getGraphics();
        comb.paint(gg);

        Graphics pg=pj.getGraphics();
        Dimension pd=pj.getPageDimension();
        // Page resolution is pixels per inch, so res is a one-inch total margin, half an inch on
        // each side.
        int res=pj.getPageResolution();
        // need to print correct aspect

        float ar=(float)comb.WIDTH/comb.HEIGHT;
        // The image is fitted to the page height first and to the width if it overflows. For a 4:3
        // image on a 612 by 792 page at 72, pth=720 gives ptw=960, which is too wide, so ptw=540
        // and pth=405.
        int pth=pd.height-res;
        int ptw=(int)(ar*pth);
        if(ptw>pd.width){
          ptw=pd.width-res;
          pth=(int)(ptw/ar);
        }
        pg.drawImage(im, res/2,res/2,ptw,pth, this);
        pg.dispose();
        // end() sends the page to the printer and finishes the job.
        pj.end();


      } else  // system failed to get PrintJob reference
        System.out.println("#### "+" Cannot Print...sorry...");

    } // end of print stuff



    // Combiner notices only change which buttons are enabled; the return keeps them out of the
    // branches below.
    if(ob==comb){
      String command = e.getActionCommand();
      // Any selection change clears the plot buttons until a new region exists.
      if(command.equals("box_off")){
        scatter.setEnabled(false);  // turn off scatter button
        scat3d.setEnabled(false);
	histo3d.setEnabled(false);
	histo.setEnabled(false);
        this.repaint();
      }
      if(command.equals("box_on")){
	scatter.setEnabled(true);
	scat3d.setEnabled(true);
	histo3d.setEnabled(true);
	histo.setEnabled(true);
        this.repaint();
      }
      // Restore is offered while zoomed and withdrawn once the combiner unzooms itself.
      if(command.equals("zoomed")){
        restore.setEnabled(true);
        this.repaint();
      }
      if(command.equals("unzoomed")){
        restore.setEnabled(false);
      }
      return;
    }else if((e.getActionCommand()).equals("RBBActionEvent")){
      // GraphPlot indicates a selected region
       int c[]=((GraphPlot)ob).getRBBCoordinates();
       if(c==null) return;
       comb.makeMaskDisplay(c);
       // The choice is reset to show "Original" after the mask is drawn.
       if(colorChoice!=null)
         colorChoice.select(1);  // original colortable
       restore.setEnabled(true);
    }else if(((e.getActionCommand()).equals("panel_selected"))&&
              doingImagesOnly){
     // Every present panel is deselected and only the clicked one reselected, so exactly one stays
     // highlighted.
     for(int iii=0;iii<numberOfImages;iii++){
       if(ip[iii]!=null){
        ip[iii].setSelected(false);
        if(ob==ip[iii]){
          ip[iii].setSelected(true);
          comb.setImageToShow(iii);
          //set lastSelectedPanel
          lastSelectedPanel=selectedPanel;
          // The previous selection is kept so that scatter has a second axis.
          selectedPanel=iii;
        }
      }
     }
    }
    // Also reached for sources other than gs; then only recombine runs.
    if((e.getActionCommand()).equals("gray_scaler_updated")){
      if(ob==gs){
        int[] pp=gs.getPointers();
        ip[0].setPointers(pp);
        ip[1].setPointers(pp);
        ip[2].setPointers(pp);
      }
      recombine();
    }else if(ob==scatter){
      scatter.setBackground(Color.yellow);
      histo.setBackground(bgcolor);
      scat3d.setBackground(bgcolor);
      histo3d.setBackground(bgcolor);
      this.repaint();
      // Up to three panel indices in ascending order; -1 marks an empty slot.
      int selPan[]={-1,-1,-1};


      if(!doingImagesOnly){

        int nsel=-1;
        // Collects the selected panels in index order, for example panels 0 and 2 give {0,2,-1}.
        for(int iii=0;iii<3;iii++){
          if(ip[iii].isSelected()){
            nsel++;
            selPan[nsel]=iii;
          }   
        }     

        // if no panel is selected select the first two
        if(selPan[0]==-1){
          // With nothing selected, images 1 and 2 are used and highlighted.
          ip[0].setSelected(true);
          selPan[0]=0;
          ip[1].setSelected(true);
          selPan[1]=1;
        }
        // A lone selection is paired with the next panel; index 3 wraps to 1, not 0, so a lone
        // panel 2 pairs with panel 1.
        if(selPan[1]==-1){
          selPan[1]=selPan[0]+1;
          if(selPan[1]==3) selPan[1]=1;
          ip[selPan[1]].setSelected(true);
        }
        // Only two axes are plotted, so a third selection is cleared.
        if(selPan[2]!=-1) ip[selPan[2]].setSelected(false);

      }else{
        selPan[0]=selectedPanel;
        // Pressing without a new click still gives two different images: the next index is used,
        // wrapping to 0; with two images and panel 1 selected twice, the Y axis becomes image 1.
        if(lastSelectedPanel==selectedPanel) {
          lastSelectedPanel=selectedPanel+1;
          if(lastSelectedPanel>numberOfImages-1) lastSelectedPanel=0;
        }
        selPan[1]=lastSelectedPanel;
      }

      // Registering selPan lets a rubber-band selection in the plot come back as "RBBActionEvent"
      // and become a mask.
      GraphPlot gp=new GraphPlot(new Dimension(400,400));
      GraphFrame gf=new GraphFrame(gp,"ICE Scatter Plot","ICE Scatter Plot");
      gp.setBackground(getBackground());
      gp.setForeground(getForeground());
      gp.addRBBListener(this,selPan);
      // Nine tick positions, every 32 levels plus the top value 255, labelled with the calibration
      // strings at those levels.
      double vals[]={0.,32.,64.,96.,128.,160.,192.,224.,255.};

      String slab0;
      String slab1;
      String p0s[]=new String[9];
      String p1s[]=new String[9];

      // add quantity if there is a calibration units parameter
      if(calib[selPan[0]][256].equals(" ")){
        // Units are appended in parentheses unless entry 256 is the single-space "no units"
        // marker.
        slab0=ip[selPan[0]].getName();
      }else
        slab0=ip[selPan[0]].getName()+"  ("+calib[selPan[0]][256]+")";
      if(calib[selPan[1]][256].equals(" "))
        slab1=ip[selPan[1]].getName();
      else
        slab1=ip[selPan[1]].getName()+"  ("+calib[selPan[1]][256]+")";

      for(int iii=0;iii<9;iii++){
        p0s[iii]=calib[selPan[0]][(int)vals[iii]];
        p1s[iii]=calib[selPan[1]][(int)vals[iii]];
      } 

      // change names along each axis to correspond

      gp.addXAxis(slab0,p0s,vals,ip[selPan[0]].getNameColor());
      gp.addYAxis(slab1,p1s,vals,ip[selPan[1]].getNameColor());


      // The two arrays hold the same region's pixels in the same order, so index i is one point;
      // the loop runs over the Y array's length.
      int xd[]=comb.getSelected(selPan[0]);
      int yd[]=comb.getSelected(selPan[1]);
      double dxd[]=new double[yd.length];
      double dyd[]=new double[yd.length];
      for(int iii=0;iii<yd.length;iii++){
        // A pixel missing in either image becomes NaN in both coordinates.
        if((xd[iii]==missing)||(yd[iii]==missing)){
          // missing data
          dxd[iii]=Double.NaN;
          dyd[iii]=Double.NaN;
        }else{
          dxd[iii]=xd[iii];
          dyd[iii]=yd[iii];
        }
      }

 
      gp.setScatterPoints(dxd,dyd);

      // make the frame
      gf.resize(450,450);
      gf.show();

      // The yellow highlight lasts only while the plot window is built.
      scatter.setBackground(bgcolor);
    }else if(ob==scat3d){
      scat3d.setBackground(Color.yellow);
      scatter.setBackground(bgcolor);
      histo.setBackground(bgcolor);
      this.repaint();
      // 3D scatter always uses all three panels in order, regardless of selection.
      XYZPlot xyz = new XYZPlot( new Dimension(400,400),
                                 ip[0].getName(),ip[1].getName(), ip[2].getName());
      xyz.setBackground( getBackground() );

      int red[]=comb.getSelected(0);
      int green[]=comb.getSelected(1);
      int blue[]=comb.getSelected(2);

      xyz.setLabelColors( ip[0].getNameColor(),
                          ip[1].getNameColor(),
                          ip[2].getNameColor() );
      xyz.setCenter( false );

      // A point is added only if all three values are present; dividing by 256 maps 0 to 255 into
      // 0 up to about 0.996.
      for (int i=0; i<red.length; i++ ) 
        if ( red[i] != missing && green[i] != missing && blue[i] != missing )
           xyz.addPoint( red[i]/256.0f, green[i]/256.0f, blue[i]/256.0f );  
         
      // make and size the frame
      XYZFrame xyzf = new XYZFrame( xyz, "ICE 3D Scatter plot" );
      xyzf.resize(400,450);
      xyzf.show();
      scat3d.setBackground(bgcolor);
    }else if(ob == histo){
      // One bar series per image, all sharing the same bins, with each image's axis labels added.
      histo.setBackground(Color.yellow);
      scatter.setBackground(bgcolor);
      scat3d.setBackground(bgcolor);
      histo3d.setBackground(bgcolor);
      this.repaint();
      GraphPlot gp=new GraphPlot(new Dimension(500,500));
      GraphFrame gf=new GraphFrame(gp,"ICE Histogram Plot","ICE Histogram Plot");
      gp.setForeground(getForeground());
      gp.setBackground(getBackground());
      double vals[]={0.,32.,64.,96.,128.,160.,192.,224.,255.};

      // numberOfImages limits this to the images actually present.
      double [][]data = new double[numberOfImages][];
      // Bin centres are 0, 8, ..., 248, with the last one moved to 255.
      double bin[] = new double[33];

      for ( int ni=0; ni<numberOfImages; ni++){
        String p0s[]=new String[9];

        for(int iii=0;iii<9;iii++) p0s[iii]=calib[ni][(int)vals[iii]];
 
        String slab0="";

        // add quantity if there is a calibration units parameter
        if(calib[ni][256].equals(" "))
          slab0=ip[ni].getName();
        else
          slab0=ip[ni].getName()+"  ("+calib[ni][256]+")";

	gp.addXAxis(slab0,p0s,vals,ip[ni].getNameColor());

        // Fresh counts for each image; bin is refilled with the same centres on every pass.
        double bins[]=new double[33];
        for(int iii=0;iii<33;iii++) {
          bins[iii]=0;
          bin[iii]=8*iii;
        }
        bin[32]=255.;

        int xd[]=comb.getSelected(ni);

        for(int iii=0;iii<xd.length;iii++){
          if(xd[iii]==missing) continue; // check missing data
          // Rounds to the nearest multiple of 8: value 13 gives (13+4)/8=2, and 255 gives
          // 259/8=32; the clamps keep stray values in 0 to 32.
          int  wh=(xd[iii]+8/2)/8;  // find right bin
          if(wh<0) wh=0;
          if(wh>32) wh=32;
	  bins[wh]+=1.0;
        }

	data[ni]=bins;
      }

      gp.setBarPoints( bin, data );

      // make the frame
      gf.resize(500,500);
      gf.show();

      histo.setBackground(bgcolor);
    }else if( ob == histo3d) {
      // 3D histogram counts pixel pairs from two images, chosen exactly as for the scatter plot.
      histo3d.setBackground( Color.yellow );
      scatter.setBackground(bgcolor);
      histo.setBackground(bgcolor);
      scat3d.setBackground( bgcolor );
      this.repaint();
      int selPan[]={-1,-1,-1};


      if(!doingImagesOnly){
        int nsel=-1;
        for(int iii=0;iii<3;iii++){
          if(ip[iii].isSelected()){
            nsel++;
            selPan[nsel]=iii;
          }
        }

        // if no panel is selected select the first two
        if(selPan[0]==-1){
          ip[0].setSelected(true);
          selPan[0]=0;
          ip[1].setSelected(true);
          selPan[1]=1;
        }
        if(selPan[1]==-1){
          selPan[1]=selPan[0]+1;
          if(selPan[1]==3) selPan[1]=1;
          ip[selPan[1]].setSelected(true);
        }
        if(selPan[2]!=-1) ip[selPan[2]].setSelected(false);

      }else{
        selPan[0]=selectedPanel;
        if(lastSelectedPanel==selectedPanel) {
          lastSelectedPanel=selectedPanel+1;
          if(lastSelectedPanel>numberOfImages-1) lastSelectedPanel=0;
        }
        selPan[1]=lastSelectedPanel;
      }

      int xd[]=comb.getSelected(selPan[0]);
      int yd[]=comb.getSelected(selPan[1]);

      XYZPlot xyz = new XYZPlot( new Dimension(400,400),ip[selPan[0]].getName(),
				ip[selPan[1]].getName(), "Counts");
      
      xyz.setLabelColors( ip[selPan[0]].getNameColor(),
                          ip[selPan[1]].getNameColor(),
                          Color.black );
      // 32 bins of width 8, with a half-bin offset of 4 so values round to the nearest bin.
      int nBins = 32;
      int binW = 256 / nBins;
      int binO = binW/2;

      float grid[][] = new float[nBins][nBins];
      for (int i=0; i<nBins; i++ ) for (int j=0; j<nBins; j++)
	grid[i][j] = 0;
      
      // Pairs where either value is missing are not counted.
      for (int i=0; i<xd.length; i++ ) {
        if ( xd[i]!=missing && yd[i] != missing ) {
	  // The grid's first index comes from the second image and its second index from the first;
	  // 255 gives (255+4)/8=32, which is clamped to 31.
	  int xb = (yd[i] + binO)/binW;  
	  int yb = (xd[i] + binO)/binW;  
	  if ( xb < 0 ) xb = 0;
	  if ( xb > nBins-1 ) xb = nBins - 1;
	  if ( yb < 0 ) yb = 0;
	  if ( yb > nBins-1 ) yb = nBins - 1;
	  grid[xb][yb]++;
	}
      }

      xyz.addGrid( grid );


      // make and size the frame
      XYZFrame xyzf = new XYZFrame( xyz, "ICE 3D Histogram" );
      xyzf.resize(400,450);
      xyzf.show();

      histo3d.setBackground( bgcolor );
    }else if(ob==restore){
      // A zoom factor of 1 means not zoomed, so Restore undoes the region mask; otherwise it
      // resets the zoom and stops roaming.
      if(comb.getZoomFactor()==1){
        comb.restoreImage();
      }else{
        comb.resetZoom();
        comb.setRoamEnabled(false);
      }
      restore.setEnabled(false);
      this.repaint();
    }else if(ob==extrap){
      // Each press flips the combiner setting and the yellow highlight together with the flag.
      if(extrapEnabled){
        comb.setExtrapEnabled(false);
        extrap.setBackground(bgcolor);
      }else{
        comb.setExtrapEnabled(true);
        extrap.setBackground(Color.yellow);
      }
      extrapEnabled=extrapEnabled?false:true;
      this.repaint();
    }else if(ob==probe){
      if(probeEnabled){
        comb.setProbeEnabled(false);
        probe.setBackground(bgcolor);
      }else{
        comb.setProbeEnabled(true);
        probe.setBackground(Color.yellow);
      }
      probeEnabled=probeEnabled?false:true;
      this.repaint();
    }else if(ob==animate){
      // The label reads "Stop" while the combiner animates.
      if(isAnimating){
        comb.stopAnimation();
        animate.setLabel("Animate");
        animate.setBackground(bgcolor);
      }else{
        comb.startAnimation();
        animate.setLabel("Stop");
        animate.setBackground(Color.yellow);
      }
      isAnimating=isAnimating?false:true;
      // The choice is reset to show "Original" whenever animation starts or stops.
      if(colorChoice!=null)
        colorChoice.select(1);  //original colortable
      this.repaint();
    }else if(ob==step){
      // Step stops any running animation and advances the combiner by one image.
      if(isAnimating){
        comb.stopAnimation();
        animate.setLabel("Animate");
        animate.setBackground(bgcolor);
      }
      comb.incrementImageToShow();
      isAnimating=false;
      if(colorChoice!=null)
        colorChoice.select(1);  //original colortable
      this.repaint();
    }else if(doingMath){
      // Compute exists only in math mode.
      if(ob==compute)
         recombine();
    }
  }




  /**
   * Rebuilds the combined image in one of three ways chosen by the mode flags; the first paint and
   * later controls call it.
   */
  void recombine(){
    // recalculate the image combination
    if(doingMath){ // do the gui things to combine

      double fac1,fac2,fac3;

      // TYP.getValu turns each field's text into a number; a result of 0.0 is taken as "term
      // unused".
      fac1=TYP.getValu(tf[0].getText());
      fac2=TYP.getValu(tf[1].getText());
      // a zero factor clears the first operator
      if(fac1==0.0||fac2==0.0)
        ops[0].select(0);
      // no first operator: drop the second factor
      if(ops[0].getSelectedIndex()==0){
        // Without a first operator only the first term counts, so a nonzero second factor is
        // cleared: "2" and "3" with a blank operator become 2 and 0.0.
        if(fac1!=0&&fac2!=0){
         tf[1].setText("0.0");
         fac2=0.0;
        }
      }

      fac3=TYP.getValu(tf[2].getText());
      // A zero third factor drops the second operator.
      if(fac3==0.0)ops[1].select(0);

      // The field texts are passed along with the numbers.
      comb.combine(fac1,fac2,fac3,    //do computation
                   ops[0].getSelectedIndex(),
                   ops[1].getSelectedIndex(),
                   tf[0].getText(),
                   tf[1].getText(),
                   tf[2].getText());

    } else if(doingRGB){
 
      // Each panel supplies a 256-entry lookup table for one channel; the combiner merges them
      // into the color image.
      int rt[] = ip[0].getRGBTable();
      int gt[] = ip[1].getRGBTable();
      int bt[] = ip[2].getRGBTable();

      comb.combine( rt, gt, bt );

      // Interleaves R, G and B per level so the color bar shows the combined palette; each byte
      // cast keeps the low 8 bits of the entry.
      byte ct[]=new byte[768];
      for(int i=0;i<256;i++){
        ct[3*i]  =(byte)rt[i];
        ct[3*i+1]=(byte)gt[i];
        ct[3*i+2]=(byte)bt[i];
      }

      cbar.setNewColorTable(ct);

    } else { // do it internally (this is basic case)

      // Basic case: 1.0 times the first image with no operators, so the image is shown unchanged.
      comb.combine(1.0,0.0,0.0,0,0,"1","0","0");

    }

  }


  /**
   * Handles the color-table choice, the five drag-mode checkboxes and, in math mode, the operator
   * choices.
   */
  public void itemStateChanged(ItemEvent e){

    Object ob=e.getSource();

    if(ob==colorChoice){ // change colortable choice
      // Items 0 (prompt) and 1 ("Original") give negative indices and restore the original table;
      // item 3 uses colorTables[1].
      int in=colorChoice.getSelectedIndex()-2; //first is text
      if(in>-1)
        comb.enhance(colorTables[in]);
      else
        comb.enhance(null);  //original
      return;
    }



    // Only the newly checked box of the group acts; each mode first switches off the combiner's
    // other drag modes.
    if(ob==zoombox&&zoombox.getState()){
      // Restore stays available while the image is already zoomed by 2 or more.
      if( comb.getZoomFactor()<2 )
          restore.setEnabled(false);
      scatter.setBackground(bgcolor);  // turn off scatter button
      scatter.setEnabled(false);       // turn off scatter button
      scat3d.setBackground(bgcolor);
      scat3d.setEnabled(false);
      histo.setBackground(bgcolor);
      histo.setEnabled(false);
      histo3d.setBackground( bgcolor );
      histo3d.setEnabled(false);
      // Zoom mode also hides the selection box and disables the plot buttons, since no region is
      // active.
      comb.setEnableBox(false);
      comb.setEnableOutline(false);
      comb.setEnableTransect(false,null);
      comb.setEnableDistance(false);
      comb.setRoamEnabled(false);
      comb.setShowBox(false);
      comb.setZoomEnabled(true);
      this.repaint();
      return;
    }
    // Select region leaves the outline setting and plot buttons as they are.
    if(ob==selectbox&&selectbox.getState()){
      comb.setEnableBox(true);
      comb.setRoamEnabled(false);
      comb.setZoomEnabled(false);
      comb.setEnableDistance(false);
      comb.setEnableTransect(false,null);
      this.repaint();
      return;
    }
    if(ob==outlinebox&&outlinebox.getState()){
      comb.setEnableOutline(true);
      comb.setRoamEnabled(false);
      comb.setZoomEnabled(false);
      comb.setEnableDistance(false);
      comb.setEnableTransect(false,null);
      this.repaint();
      return;
    }
    if(ob==distance&&distance.getState()){
      comb.setEnableBox(false);
      comb.setRoamEnabled(false);
      comb.setZoomEnabled(false);
      comb.setEnableTransect(false,null);
      // Distance mode is enabled last, after the other modes are off.
      comb.setEnableDistance(true);
      this.repaint();
      return;
    }



    // Outside math mode only the transect box reaches the code below; in math mode operator
    // changes are handled and then fall through.
    if(!(doingMath)) {
      if ( ob != transectbox ) return;
    } else {


    // Only the field texts change; the image is recomputed when Compute is pressed.
    if(ob==ops[0]){  // first top pull down choice box
      // operator chosen: make sure both factors are nonzero
      if( ops[0].getSelectedIndex() != 0 ) {
        // A chosen operator needs nonzero factors, or recombine would clear it again; zeros are
        // reset to 1.0.
        if(TYP.getValu(tf[0].getText())==0.0) tf[0].setText("1.0");
        if(TYP.getValu(tf[1].getText())==0.0) tf[1].setText("1.0");
      }
    } else if (ob==ops[1]){        // second lower pull down choice box
      if( ops[1].getSelectedIndex() != 0 ){
        if(TYP.getValu(tf[2].getText())==0.0) tf[2].setText("1.0");
        // A second operator with no first operator also needs the second factor, since recombine
        // would otherwise zero it.
        if(ops[0].getSelectedIndex()==0){
          if(TYP.getValu(tf[1].getText())==0.0) tf[1].setText("1.0");
        }
      }
    }
    }



    if(ob==transectbox&&transectbox.getState()){
      // The panels are passed so that the transect can sample each image.
      comb.setEnableTransect(true,ip);
      scatter.setBackground(bgcolor);  // turn off scatter button
      scatter.setEnabled(false);       // turn off scatter button
      scat3d.setBackground(bgcolor);
      scat3d.setEnabled(false);
      histo3d.setBackground(bgcolor);
      histo3d.setEnabled(false);
      histo.setBackground(bgcolor);
      histo.setEnabled(false);
      comb.setEnableBox(false);
      comb.setEnableOutline(false);
      comb.setShowBox(false);
      comb.setRoamEnabled(false);
      comb.setZoomEnabled(false);
      comb.setEnableDistance(false);
      this.repaint();
    }

  }






  /**
   * The panel draws nothing itself; its first paint, after the components are shown, triggers the
   * first combination.
   */
  public synchronized void paint(Graphics g){
    if(!firstPaint)return;
    recombine();
    // Outside math and RGB modes the combiner starts on the first image.
    if(!doingMath&&!doingRGB)comb.setImageToShow(0);
    firstPaint=false;
  }





  /**
   * Same parent walk as the print branch, but a component with no Frame ancestor throws
   * RuntimeException instead of returning quietly.
   */
  public static Frame getFrame(Component comp){
    Component component;
    for(component=comp;((component != null) &&
                              (!(component instanceof Frame)));
                              component=component.getParent());
    if (component == null) {
      throw new RuntimeException("No frame for component");
    }
    return (Frame)component;
  }



}
