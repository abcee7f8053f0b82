/*
 * Runs the game's front end as a small state machine held in static fields: two logo screens, a
 * press-any-key splash, a seven-entry main menu and six menu pages. update advances timers and
 * scroll positions once per frame and paces the loop through GameAssets.waitFrameTime. paint draws
 * whatever the current state shows, and keyPressed moves between states. Moving between the main
 * menu and a page unloads the old images and loads the new ones through GameAssets, and paint
 * draws nothing while a page's key image is still null. Starting play from the intro or the
 * continue page resets LevelController and sets GameView.state to 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen { 

    // -1/-2: logos, -3: splash, -4: main menu, 0..5: menu pages
    protected static byte state = -2;
    /**
     * flashCounter cycles through 3, 2, 1, 0, -1, -2 on the splash, and the prompt shows only
     * while it is positive; menuIndex is the highlighted main-menu row, 0 to 6.
     */
    private static byte flashCounter, menuIndex;
    /**
     * Slide step of the selection box, 0 to 5; a key press resets it to 0 and each update raises
     * it by one, so 5 means the box is at rest.
     */
    private static byte animStep = 5;
    /**
     * Top y of the scrolling about and help images; each update moves one of them up by a pixel
     * and wraps it back to 160 past its end.
     */
    private static short aboutY = 160, helpY = 160;
    /**
     * listStart is the 1-based rank shown in the top row of the ranking list, and listOffset is
     * its scroll in pixels, from 0 down to -17.
     */
    protected static byte listStart = 1, listOffset;
    /**
     * Ranking scroll phase: 0 waits and 1 scrolls; phaseTick counts updates within a phase.
     */
    protected static byte phase = 0, phaseTick;
    /**
     * x positions of the rank, score and level columns on the ranking page.
     */
    private static final short[] xOffsets = {37,102,150};
    /**
     * cursorTarget is the rank whose row blinks and at which the scroll halts; 0 matches no rank.
     * cursorBlink runs from -5 to 4, and the row is hidden while it is negative.
     */
    protected static byte cursorTarget, cursorBlink;
    /**
     * subIndex is the highlighted option row (0 music, 1 vibration); sliderValue is the level
     * picked on the continue page, from 1 to GameAssets.maxLevel.
     */
    private static byte  subIndex, sliderValue;       
    /**
     * Top y of the intro's visible window, counting down from 160 to -61.
     */
    private static short introY = 160;

    /**
     * Draws the current state using MIDP Graphics anchor flags: 3 centres on both axes, 20 is
     * top-left, 17 is top and horizontal centre, and 24 is top-right.
     */
    protected static void paint(Graphics g) {
        if (state == -1) {
            GameAssets.fillBackground(g, 0xffffff);
            g.drawImage(GameAssets.logoA, GameAssets.halfWidth, GameAssets.halfHeight, 3);
            return;
        }
        
        if (state == -2) {
            GameAssets.fillBackground(g, 0xffffff);
            g.drawImage(GameAssets.logoB, GameAssets.halfWidth, GameAssets.halfHeight, 3);
            return;
        }
        
        if (state == -3) {
            if (GameAssets.pressAnyKey == null) {
                return;
            }
            
            GameAssets.fillBackground(g, 0x000000);
            g.drawImage(GameAssets.splash, 0, 0, 20);
            
            // The prompt flashes with flashCounter and stays hidden while GameView runs a
            // transition.
            if (flashCounter > 0 && GameView.transitionPhase==0) { 
                g.drawImage(GameAssets.pressAnyKey, 32, 175, 20);
            }
            
            return;
        }
        
        if (state == -4) {
            if (GameAssets.rightMenuBox == null) {
                return;
            }  

            GameAssets.fillBackground(g, 0x000000);    
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            
            // menuChar is a column of 16-px labels. Clipping row i to a band at 28+i*22 while the
            // image sits at 28+i*6 exposes image rows i*16 to i*16+15. For example, i=2 clips y
            // 72..87 over an image at 40, which shows rows 32..47.
            for (int i = 0; i < 7; i++) {
                g.setClip(0, 28+i*22, GameAssets.viewWidth, 16);
                g.drawImage(GameAssets.menuChar, GameAssets.halfWidth, 28+i*6, 17);
            }
            
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);    
            // The two box halves sit 25+animStep*5 px from each side, so after a move they start
            // 25 px in and slide to 50 px over five updates. The four lines draw a two-pixel rule
            // at the top and bottom of the 24-px box between the halves.
            g.drawImage(GameAssets.leftMenuBox, 25+animStep*5, 24+menuIndex*22, 24);    
            g.drawImage(GameAssets.rightMenuBox, GameAssets.viewWidth-(25+animStep*5), 24+menuIndex*22, 20);   
            g.setColor(0xa7f7);    
            g.drawLine(25+animStep*5, 24+menuIndex*22, GameAssets.viewWidth-(25+animStep*5), 24+menuIndex*22);
            g.drawLine(25+animStep*5, 25+menuIndex*22, GameAssets.viewWidth-(25+animStep*5), 25+menuIndex*22);
            g.drawLine(25+animStep*5, 47+menuIndex*22, GameAssets.viewWidth-(25+animStep*5), 47+menuIndex*22);
            g.drawLine(25+animStep*5, 46+menuIndex*22, GameAssets.viewWidth-(25+animStep*5), 46+menuIndex*22);   
            // Restores a clip over the whole screen, whose origin lies at -centerX,-centerY in
            // these coordinates.
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);    
            return;
        }
        
        if (state == 5) {
            if (GameAssets.aboutChar == null) {
                return;
            }  

            GameAssets.fillBackground(g, 0x000000);      
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            g.setClip(0, 25, GameAssets.viewWidth, 16);
            // Placing menuChar at -55 inside the 25..40 band exposes image rows 80..95, the sixth
            // 16-px label, matching menu entry 5; each page uses y = 25-16*index the same way.
            g.drawImage(GameAssets.menuChar, 16, -55, 20);   
            g.setClip(0, 50, GameAssets.viewWidth, 110);
            // The text image scrolls upward through the 50..160 window as update lowers aboutY.
            g.drawImage(GameAssets.aboutChar, GameAssets.halfWidth, aboutY, 17); 
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            
            // The back button goes on the side opposite the primary soft key.
            if (GameAssets.primarySoftOnLeft) {
                g.drawImage(GameAssets.backButton, GameAssets.viewWidth, 182, 24);
            } else {
                g.drawImage(GameAssets.backButton, 0, 182, 20);
            }
            
            return;
        } 
        
        if (state == 4) {
            if (GameAssets.helpChar == null) {
                return;
            }  

            GameAssets.fillBackground(g, 0x000000);      
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            g.setClip(0, 25, GameAssets.viewWidth, 16);
            g.drawImage(GameAssets.menuChar, 16, -39, 20);   
            g.setClip(0, 50, GameAssets.viewWidth, 110);
            g.drawImage(GameAssets.helpChar, GameAssets.halfWidth, helpY, 17); 
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);    
            
            if (GameAssets.primarySoftOnLeft) {
                g.drawImage(GameAssets.backButton, GameAssets.viewWidth, 182, 24);
            } else {
                g.drawImage(GameAssets.backButton, 0, 182, 20);
            }
            
            return;
        }
        
        if (state == 3) {
            if (GameAssets.rankNum == null) {
                return;
            }  

            GameAssets.fillBackground(g, 0x000000);      
            g.drawImage(GameAssets.menuBack, 0, 0, 20);   
            g.setClip(0, 25, GameAssets.viewWidth, 16);
            g.drawImage(GameAssets.menuChar, 16, -23, 20); 
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight); 
            g.drawImage(GameAssets.rankHead, GameAssets.halfWidth, 55, 17);

            // Draws up to six rows 18 px apart, shifted by listOffset and clipped to y 80..161.
            // For example, listStart 3, listOffset -9 and i 2 show rank 5 at y 107. Ranks past 10
            // are skipped, and cursorTarget's row is skipped while cursorBlink is negative.
            for (int i = 0; i <= 5; i++) { 
                if (i+listStart <= 10 && (i+listStart!=cursorTarget || cursorBlink>=0)) {
                    g.setClip(0, 80, GameAssets.viewWidth, 82);
                    // The columns are the rank, then highScores and highLevels at index rank-1.
                    GameAssets.drawNumber(g, GameAssets.rankNum, i+listStart, xOffsets[0], (short)(80+listOffset+(i<<3)+i*10), (short)8, (short)10);

                    g.setClip(0, 80, GameAssets.viewWidth, 82);
                    GameAssets.drawNumber(g, GameAssets.rankNum, GameAssets.highScores[i+listStart-1], xOffsets[1], (short)(80+listOffset+(i<<3)+i*10), (short)8, (short)10);

                    g.setClip(0, 80, GameAssets.viewWidth, 82);
                    GameAssets.drawNumber(g, GameAssets.rankNum, GameAssets.highLevels[i+listStart-1], xOffsets[2], (short)(80+listOffset+(i<<3)+i*10), (short)8, (short)10);
                }
            }

            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            
            if (GameAssets.primarySoftOnLeft) {
                g.drawImage(GameAssets.backButton, GameAssets.viewWidth, 182, 24);
            } else {
                g.drawImage(GameAssets.backButton, 0, 182, 20);
            }
            
            return;
        }

        if (state == 2) { 
            if (GameAssets.optionChar == null) {
                return;
            }  

            GameAssets.fillBackground(g, 0x000000);      
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            g.setClip(0, 25, GameAssets.viewWidth, 16);
            g.drawImage(GameAssets.menuChar, 16, -7, 20); 
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            // Same sliding box as the main menu, but with rows 28 px apart starting at y 74.
            g.drawImage(GameAssets.leftMenuBox, 25+animStep*5, 74+subIndex*28, 24);    
            g.drawImage(GameAssets.rightMenuBox, GameAssets.viewWidth-(25+animStep*5), 74+subIndex*28, 20);  
            g.setColor(0xa7f7);    
            g.drawLine(25+animStep*5, 74+subIndex*28, GameAssets.viewWidth-(25+animStep*5), 74+subIndex*28);
            g.drawLine(25+animStep*5, 75+subIndex*28, GameAssets.viewWidth-(25+animStep*5), 75+subIndex*28);
            g.drawLine(25+animStep*5, 97+subIndex*28, GameAssets.viewWidth-(25+animStep*5), 97+subIndex*28);
            g.drawLine(25+animStep*5, 96+subIndex*28, GameAssets.viewWidth-(25+animStep*5), 96+subIndex*28); 

            // optionChar is cut into 13-px bands. Row i's label shows band i (image top at 80+15*i
            // inside a clip at 80+28*i). The value beside it shows band 3 when the setting is on
            // and band 2 when it is off.
            for (int i = 0; i < 2; i++) {
                g.setClip(0, 80+i*28, GameAssets.viewWidth, 13);
                g.drawImage(GameAssets.optionChar, 50, 80+i*28-i*13, 20); 
                
                if (i==0) {
                    if (GameAssets.musicOn) {
                        g.drawImage(GameAssets.optionChar, 101, 54 - 13, 20);
                    } else {
                        g.drawImage(GameAssets.optionChar, 101, 54, 20);
                    }   
                } else {
                    if (GameAssets.vibrationOn) {
                        g.drawImage(GameAssets.optionChar, 101, 82 - 13, 20);
                    } else {
                        g.drawImage(GameAssets.optionChar, 101, 82, 20);
                    }   
                }
            }
          
            g.setClip(0, 182, GameAssets.viewWidth, 13);
            
            if (GameAssets.primarySoftOnLeft) {
                g.drawImage(GameAssets.backButton, GameAssets.viewWidth, 182, 24);
            } else {
                g.drawImage(GameAssets.backButton, 0, 182, 20);
            }
            
            // With the clip at 182..194, an image placed at y 130 shows band 4 of optionChar,
            // drawn on the primary soft key's side.
            g.drawImage(GameAssets.optionChar, (GameAssets.primarySoftOnLeft)?0:GameAssets.viewWidth, 130, (GameAssets.primarySoftOnLeft)?20:24);
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            return;
        }
        
        if (state == 1) {
            if (GameAssets.continueChar == null) {
                return;
            }  

            GameAssets.fillBackground(g, 0x000000);      
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            g.setClip(0, 25, GameAssets.viewWidth, 16);
            g.drawImage(GameAssets.menuChar, 16, 9, 20); 
            g.setClip(0, 95, GameAssets.viewWidth, 13);
            g.drawImage(GameAssets.continueChar, GameAssets.halfWidth, 95, 17); 
            // The chosen starting level is drawn as digits next to the continue label.
            GameAssets.drawNumber(g, GameAssets.rankNum, sliderValue, (short)112, (short)97, (short)8, (short)10);
            g.setClip(0, 182, GameAssets.viewWidth, 13);
            
            // Both soft keys are labelled here: confirm on the primary side and back on the
            // opposite side.
            if (GameAssets.primarySoftOnLeft) { 
                g.drawImage(GameAssets.backButton, GameAssets.viewWidth, 182, 24);
                g.drawImage(GameAssets.confirmButton, 0, 182, 20);
            } else {
                g.drawImage(GameAssets.backButton, 0, 182, 20);
                g.drawImage(GameAssets.confirmButton, GameAssets.viewWidth, 182, 24);
            }
            
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            return;
        }
        
        if (state == 0) {
            // The intro is drawn from helpChar, which the main menu loads before entering state 0.
            if (GameAssets.helpChar == null) {
                return;
            }  

            GameAssets.fillBackground(g, 0x000000);      
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            g.setClip(0, 25, GameAssets.viewWidth, 16);
            g.drawImage(GameAssets.menuChar, 16, 25, 20); 
            g.setClip(0, 50, GameAssets.viewWidth, 110);
            // Intersecting with a 61-px window at introY while the image sits at introY-23 always
            // shows image rows 23..83. Only their screen position moves, and the 50..160 area
            // trims them at the edges.
            g.clipRect(0, introY, GameAssets.viewWidth, 61);
            g.drawImage(GameAssets.helpChar, GameAssets.halfWidth, introY-23, 17);  
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            
            // The skip label goes opposite the primary soft key.
            if (GameAssets.primarySoftOnLeft) {
                g.drawImage(GameAssets.skipButton, GameAssets.viewWidth, 182, 24);
            } else {
                g.drawImage(GameAssets.skipButton, 0, 182, 20);
            }   
        }
    }

    /**
     * Advances the current state by one frame. States -4, 2 and 0 fall through to the shared 50
     * wait at the end, the other known states return after their own wait, and an unknown state
     * returns without waiting.
     */
    protected static void update() {
         if (state == -1) {
            GameAssets.waitFrameTime((short)1000);
            state = -2;
            return;
        }
        
        if (state == -2) {   
            // Starts menu music and loads the menu images before the splash; paint draws nothing
            // on -3 until pressAnyKey exists.
            GameAssets.waitFrameTime((short)100); 
            GameAssets.playMusic((byte)0);     
            GameAssets.loadMenu();
            state = -3;
            return;
        }
        
        if (state == -3) {
            // From 0 it counts -1 and -2, then jumps to 3 on reaching -3, giving a six-update
            // cycle in which the prompt is visible on three.
            if (--flashCounter == -3) {
                flashCounter = 3;
            }
            
            GameAssets.waitFrameTime((short)100);
            return; 
        }
        
        if (state == -4) {
            // The main menu and the option page only advance the box slide here.
            stepAnim();
        } else if (state == 5) {
            // Scrolls one pixel per update and wraps from -284 to 160, so the text repeats.
            if (aboutY > -284) {
                --aboutY;
            } else {
                aboutY = 160;
            }

            GameAssets.waitFrameTime((short)50);
            return;
        } else if (state == 4) {
            if (helpY >  -292) {
                --helpY;
            }
            else {
                helpY = 160;
            }

            GameAssets.waitFrameTime((short)50);
            return;
        } else if (state == 3) {
            // With a target set, cursorBlink steps through -5..4: five updates hidden, then five
            // shown.
            if (cursorTarget != 0) {
                if (++cursorBlink == 5) {
                    cursorBlink = -5;
                }
            }
            
            // Phase 0 pauses for 20 updates before scrolling resumes.
            if (phase == 0) {
                if (++phaseTick == 20) { 
                    phaseTick = 0;
                    phase = 1;
                }          
            } else if (phase == 1) {
                // This test comes first: once listStart reaches 6, rank 10 is in view, so the list
                // holds for about 30 updates and restarts at rank 1. Because of this order, only a
                // cursorTarget from 1 to 5 can stop the scroll.
                if (listStart+5 > 10) {
                    if (phaseTick < 30) {
                        ++phaseTick;
                    } else {
                        phaseTick = 0;  
                        listStart = 1;
                        phase = 0;
                    }
                }  else if (listStart == cursorTarget) {
                    phase = 0;
                } else if (--listOffset <= -18) {
                    listOffset = 0;
                    ++listStart;
                }         
            }         

            GameAssets.waitFrameTime((short)60);
            return;   
        } else if (state == 2) {
            stepAnim();
        } else if (state == 1) {
            GameAssets.waitFrameTime((short)100);
            return;   
        } else if (state == 0) { 
            // Scrolls the intro up one pixel per update; at -61 the window has left the area and
            // play starts at level 1, the same sequence as skipping with a key.
            if (introY > -61) {
                --introY;
            } else {
                GameAssets.unloadHelp();
                GameAssets.loadPlay();
                animStep = 5; 
                LevelController.resetLevel(true);
                GameAssets.playMusic((byte)4);
                LevelController.level = 1;
                LevelController.state = LevelController.briefingState;
                GameView.state = 2;
            }
        } else {
            return;
        }
        
        GameAssets.waitFrameTime((short)50);
    }

    private static void stepAnim() {
        if (animStep < 5) {
            ++animStep;
        }
    }
    
    /**
     * Only in state -3 does it swap the splash images for the menu box images and show the main
     * menu; in every other state it does nothing.
     */
    protected static void enterMenu() {
        if (state == -3) { 
            GameAssets.unloadSplash();
            GameAssets.loadMenuBoxes();
            state = -4;
            return;
        }
    }

    protected static void keyPressed(int keyCode) {
        // On the splash, any key only starts GameView's transition; the switch to -4 happens in
        // enterMenu.
        if (state == -3) {    
            GameView.transitionPhase = 2;
            GameView.lowerCurtainPhase = 1;  
            return;
        }

        if (state == -4) {
            // Up and down wrap over entries 0..6 and reset animStep, so the box slides into the
            // new row.
            if (keyCode == GameAssets.keyUp || keyCode == Canvas.KEY_NUM2) {           
                if (menuIndex > 0) {
                    --menuIndex;
                } else {
                    menuIndex = 6;
                }

                animStep = 0;      
                return;
            } else if (keyCode == GameAssets.keyDown || keyCode == Canvas.KEY_NUM8) {   
                if (menuIndex == 6) {
                    menuIndex = 0;
                } else {
                    ++menuIndex;
                }

                animStep = 0;      
                return;
            } else if (keyCode == GameAssets.keyFire || keyCode == Canvas.KEY_NUM5 || keyCode == GameAssets.keyPrimarySoft) {
                // The box images are released before a page loads its own; most branches also
                // reset that page's position or selection.
                GameAssets.unloadMenuBoxes();

                if (menuIndex == 0) {
                    GameAssets.loadHelp();
                    introY = 160;
                    state = 0;
                } else if (menuIndex == 1) {
                    GameAssets.loadContinue();
                    // The continue page opens at the highest level, GameAssets.maxLevel.
                    sliderValue = GameAssets.maxLevel;
                    state = 1;
                } else if (menuIndex == 2) {
                    GameAssets.loadOption();
                    subIndex = 0;
                    state = 2;
                } else if (menuIndex == 3) {
                    GameAssets.loadRank();
                    // 0 matches no rank, so the ranking opens without a blinking row and scrolls
                    // through to rank 10.
                    cursorTarget = 0;
                    state = 3;
                } else if (menuIndex == 4) { 
                    GameAssets.loadHelp();
                    state = 4;
                } else if (menuIndex == 5) { 
                    GameAssets.loadAbout();
                    state = 5;
                } else if (menuIndex == 6) {
                    // Exit entry; the state stays -4 after the box images have been released.
                    GameView.stop();
                }
            }  
            
            return;
        }

        if (state == 5) { 
            // Only the secondary soft key leaves; the scroll position returns to 160, so the next
            // visit starts from the bottom of the window.
            if (keyCode == GameAssets.keySecondarySoft) {
                GameAssets.unloadAbout();
                GameAssets.loadMenuBoxes();           
                animStep = 5;
                state = -4;
                aboutY = 160;
            }

            return;
        } 
        
        if (state == 4) {
            if (keyCode == GameAssets.keySecondarySoft) {
                GameAssets.unloadHelp();
                GameAssets.loadMenuBoxes();           
                animStep = 5;
                state = -4;
                helpY = 160;
            }
            
            return;
        }
        
        if (state == 3) {
            // Leaving the ranking resets the scroll, so the next visit starts at rank 1 with the
            // initial pause.
            if (keyCode == GameAssets.keySecondarySoft) {
                GameAssets.unloadRank();
                GameAssets.loadMenuBoxes();     
                animStep = 5;
                state = -4;
                phase = 0;
                phaseTick = 0; 
                listStart = 1; 
                listOffset = 0;
            }
            
            return;
        }

        if (state == 2) {
            // The two option rows wrap like the main menu.
            if (keyCode == GameAssets.keyUp || keyCode == Canvas.KEY_NUM2) {
                if (subIndex > 0) {
                    --subIndex;
                } else {
                    subIndex = 1;
                }

                animStep = 0;
            } else if (keyCode == GameAssets.keyDown || keyCode == Canvas.KEY_NUM8) {
                if (subIndex == 1) {
                    subIndex = 0;
                } else {
                    ++subIndex;
                }

                animStep = 0;
            } else if (keyCode == GameAssets.keySecondarySoft) {
                GameAssets.unloadOption();
                GameAssets.loadMenuBoxes();        
                animStep = 5;
                subIndex = 0;
                state = -4;
            } else if (keyCode == GameAssets.keyFire || keyCode == Canvas.KEY_NUM5 || keyCode == GameAssets.keyPrimarySoft) {
                if (subIndex == 0) {
                    // The assignment flips the flag and the if tests its new value: turning music
                    // on replays GameAssets.currentMusic, and turning it off stops it.
                    if ((GameAssets.musicOn = !GameAssets.musicOn)) {
                        GameAssets.playMusic(GameAssets.currentMusic);
                    } else {
                        GameAssets.stopMusic();
                    }
                } else if (subIndex == 1) {
                    // Turning vibration on vibrates for 1000 ms as feedback; turning it off gives
                    // none.
                    if ((GameAssets.vibrationOn = !GameAssets.vibrationOn)) {
                        Midlet.display.vibrate(1000);
                    }
                }
            }
            
            return;
        }
        
        if (state == 1) {
            // Left and right wrap the level between 1 and maxLevel, so pressing left at 1 jumps to
            // maxLevel.
            if (keyCode == GameAssets.keyLeft || keyCode == Canvas.KEY_NUM4) {
                if (sliderValue > 1) {
                    --sliderValue;
                } else {
                    sliderValue = GameAssets.maxLevel;
                } 

                return;
            } else if (keyCode == GameAssets.keyRight || keyCode == Canvas.KEY_NUM6) {
                if (sliderValue == GameAssets.maxLevel) {
                    sliderValue = 1;
                } else {
                    ++sliderValue;
                } 

                return;
            } else if (keyCode == GameAssets.keySecondarySoft) {
                GameAssets.unloadContinue();
                GameAssets.loadMenuBoxes();       

                animStep = 5;
                state = -4;
                return;
            } else if (keyCode == GameAssets.keyFire || keyCode == Canvas.KEY_NUM5  || keyCode == GameAssets.keyPrimarySoft) {
                // The chosen level is set before resetLevel runs, then the briefing is shown
                // through GameView state 2.
                LevelController.level = sliderValue;

                GameAssets.unloadHelp();
                GameAssets.loadPlay();  

                animStep = 5;    
                LevelController.resetLevel(true);
                GameAssets.playMusic((byte)4);

                LevelController.state = LevelController.briefingState;
                GameView.state = 2;
                return;
            }
            
            return;
        }  
        
        if (state == 0) {
            // Skipping the intro starts play at level 1 with the same sequence update uses when
            // the scroll ends.
            if (keyCode == GameAssets.keySecondarySoft || keyCode == GameAssets.keyFire || keyCode == Canvas.KEY_NUM5) {
                GameAssets.unloadHelp();
                GameAssets.loadPlay();
                animStep = 5;        
                LevelController.resetLevel(true);
                GameAssets.playMusic((byte)4);
                LevelController.level = 1;

                LevelController.state = LevelController.briefingState;
                GameView.state = 2;
            }
        }
    }
}
