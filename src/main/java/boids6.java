import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PVector;

public class boids6 extends PApplet {

  World world;
  Element selected;
  
  int foodNbr;
  int boidNbr;
  
  boolean displayLinks = true;
  
  public void setup(){
    size(700,700);
    smooth();
    
    // Initialize elements
    foodNbr = 100;
    boidNbr = 10;
    
    // FPS counter
    fps = new FpsCounter(width-50,10);
    
    // Create world
    world = new World();
    
    // Create food elements
    for (int i = 0; i < foodNbr; i++) {
      Element newFood = new Food(world);
      world.add(newFood);
    }
    
    // Create boids elements
    for (int i = 0; i < boidNbr; i++) {
      Boid newBoid = new Boid(world);
      world.add(newBoid);
    }
  }
  
  public void draw(){
    background(255);
    
    world.display();
    world.update();
    
    // Enable bom mode
    if(world.deads.size()>0 && frameRate<20){
      world.kaboom();
    }
    
    // End of simulation
    if(world.size()<1){
      world.play = false;
      world.infos.deads();
    }
    
    fps.display();
  }
  
  /*
  *-----------------------------------------------------------------------------
  *                                     INPUT
  *-----------------------------------------------------------------------------
  */
  
  // Full reset with new elements
  public void restart(){
    List sublist;
    
    // Get fittest elements from the last world
    if (world.deads.size() > 0) {
      int deadsNbr = world.deads.size();
  
      // Get sublist of the 9 first elements
      if (deadsNbr >= 9) {
        // subList is a view of the old deads list. Only its first nine elements, the best-ranked
        // since deads is sorted, are carried over.
        sublist = world.deads.subList(0, 9);
      } else {
        sublist = world.deads.subList(0, deadsNbr);
      }
      // Create the new world
      world = new World();
      for (int i = 0; i < sublist.size(); i++) {
        Element nextCreature = (Element)sublist.get(i);
        nextCreature.world = world;
        world.add(nextCreature);
      }
    } else {
      world = new World();
    }
    
    // Create some food
    for (int i = 0; i < foodNbr; i++) {
      Element newFood = new Food(world);
      world.add(newFood);
    }
    
    // Create some boids
    for (int i = 0; i < boidNbr; i++) {
      Boid newBoid = new Boid(world);
      world.add(newBoid);
    }
  }

  public void mousePressed(){
    selected = world.isHover(mouseX,mouseY);
    
    // Hover
    if(selected != null){
      // Kill the individual
      if(mouseButton == RIGHT){
        world.die(selected);
      // Select the idividual to display infos windows
      }else if(mouseButton == LEFT){
        // Left-clicking the element that is already selected deselects it.
        if(world.selected == selected){
          world.selected = null;
        }else{
          world.selected = selected;
        }
      }
    // No hover
    }else{
      // Create some food on the screen
      if(mouseButton == LEFT){
        // Left-clicking empty space drops a new food element at the mouse.
        world.add(new Food(world,new PVector(mouseX,mouseY)));
      }
    }
  }
  
  public void mouseDragged(){
    if(selected != null){
      // Move the element
      selected.pos.x = mouseX;
      selected.pos.y = mouseY;
      // Edit velocity vector
      selected.vel.x = mouseX-pmouseX;
      selected.vel.y = mouseY-pmouseY;
      // Security just in case
      world.selected = null;
    }
  }
  
  // KEYBOARD INPUT
  public void keyPressed() {
    // SPACE
    if (key == ' '){
      // Restart builds a new world, so the end-of-simulation screen is replaced and the old
      // world's pause state is discarded.
      restart();
      loop();
    }
    // PAUSE
    if (key == 'p' || key == 'P'){
      if (world.play){
        world.play = false;
      }else{
        world.play = true;
      }
    }
    // KABOM
    if (key == 'k' || key == 'K'){
      world.kaboom();
    }
    // DISPLAY LINKS
    if(key == 'l' || key == 'L'){
      if (displayLinks){
        displayLinks = false;
      }else{
        displayLinks = true;
      }
    }
  }
  
  /*
  *-----------------------------------------------------------------------------
  *                                   ELEMENTS
  *-----------------------------------------------------------------------------
  */
  
  /*
  * Generic element class with generic variables and methods
  */
  class Element implements Comparable{
    World world; // The world containing this element
    PVector pos; // Current position
    PVector vel; // Current velocity vector
    float mass; // Sum of mass inside the element
    float energy; // Amount of energy (food) inside the element
    float rad; // Current size
    float age; // Number of seconds this element exists
    ArrayList childs; // All sub element created by this element
    int col; // Colors of the element
    Genome genes; // Container for all of the elements genes
    
    // Default constructor
    Element(World tmpWorld){
      this(tmpWorld, tmpWorld.randomPos());
    }
    
    // Initialize
    Element(World tmpWorld, PVector tmpPos){
      world = tmpWorld;
      pos = tmpPos;
      
      vel = new PVector(random(1),random(1));
      rad = random(4,15);
      mass = random(rad/2,rad*2);
      col = color(random(0,255),0,random(0,255));
      
      // Genes initialization
      genes = new Genome();
      // add returns the random value, so the start energy also sets the bounds of the reproduction
      // cost below.
      float energyStart = genes.add("energyStart",100,1000);
      genes.add("health",-1,0);
      genes.add("feedEffect",0,1);
      genes.add("feedAbility",0,1);
      // The cost range comes from this element's own start energy. Example: energyStart 400 gives
      // a cost between -400 and -100.
      genes.add("reproductionEffect",-energyStart,-energyStart/4);
      genes.add("reproductionAbility",0,1);
      
      energy = energyStart;
      age = 0;
      childs = new ArrayList();
    }
    
    // Reproduction (Asexual)
    Element(Element tmpElement){
      world = tmpElement.world;
      // The child is added before its fields are set. World.update re-reads the list size on each
      // step, so a child born during an update pass is updated in that same pass.
      world.add(this);
      pos=PVector.add(tmpElement.pos,new PVector(random(-1,1),random(-1,1)));
      vel=PVector.add(tmpElement.vel,new PVector(random(-1,1),random(-1,1)));
      rad = tmpElement.rad;
      mass = rad;
      col = tmpElement.col;
      
      // Genes shared with the parent
      genes = tmpElement.genes;
      
      energy = genes.get("energyStart");
      age = 0;
      childs = new ArrayList();
      tmpElement.childs.add(this);
    }

    public void update(){
      // Age
      age+=1/frameRate;
      // Health ranges from -1 to 0, so the drain grows with age. Example: at age 10 s, health -0.5
      // and 60 fps, the element loses about 0.083 energy per frame.
      energy += age*genes.get("health")/frameRate; // Health
      if (energy < 1){
        world.die(this);
      }
  
      // Keep inside the world borders
      keepInWorld(world,20);
      // Collisions with other elements
      keepDistance(world.elements,10,1);
      keepDistance(childs,20,3);
      
      // Apply friction
      vel.mult(world.friction);
      // Newton 2nd Rule
      vel.div(mass);
      
      // Update position
      pos.add(vel);
    }
    
    /*
    * "All flocking behavior can be reduced to three simple rules:
    * Separation: boids try to maintain a minimum distance from 
    * other boids. Cohesion: the boids average position is the center 
    * of the flock. Alignment: the boids try to align their heading 
    * to the heading of its neighbors."
    *
    * Steer all boids to the same position
    * @param	ArrayList a list of boids to match position with
    * @param	float acc strength of the steering
    */
    public void cohesion (ArrayList boids, float acc) { 

      PVector neighborSum = new PVector();
      int boidsNbr = 0;
    
      // Loop through all boids to find near boids
      for (int b = 0; b < boids.size(); b++) {    
        Element next = (Element)boids.get(b);
        // The Food test comes first, so a Food never reaches the "perception" lookup; its genome
        // has no such gene.
        if (next != this && ((next instanceof Food) || (next instanceof Boid && distance(next) < genes.get("perception")))) {
          neighborSum.add(next.pos);
          boidsNbr++;
        }
      }
      
      if (boidsNbr > 0) {
        // Get average position
        neighborSum.div(boidsNbr);
        // Get the difference between our position and the flock 
        // to move toward
        neighborSum.sub(pos);
        // Apply acceleration
        neighborSum.mult(acc);
        // Apply to boid with the inverse of it's mass ratio
        neighborSum.div(mass);
        vel.add(neighborSum);
      }   
    }  
    
    /*
    * Push this element away from the elements that are too close
    * @param	ArrayList a list of elements to keep away from
    * @param	float dist strength of the repulsion
    * @param	int multi multiplier of this element's radius for the minimum distance
    */
    public void keepDistance(ArrayList boids, float dist, int multi) {
    
      PVector neighborSum = new PVector();
      
      // For each boid in the array of boids
      for (int b = 0; b < boids.size (); b++) {
        Element next = (Element)boids.get(b);
        float distance = distance(next);
        // If the distance is smaller than the minimum distance
        if (distance != 0 && distance < rad*multi+next.rad) {
          // Get a vector between the two boids 
          PVector neighbor = PVector.sub(pos, next.pos);
          // Get the normal of the difference
          neighbor.normalize();
          // The closer the boid is, the more it needs to 
          // turn to avoid it
          neighbor.div(distance);
          // Apply to boid with the inverse of its mass ratio 
          neighbor.mult(next.mass);
          // Apply next vector the to the sum
          neighborSum.add(neighbor);
        }
      }
    
      neighborSum.mult(dist);
      // Add to velocity
      vel.add(neighborSum);
    }
    
    /*
    * Keeps bubble in world
    * @param World tmpWorld the world to stay inside
    * @param float steerStrength force applied to the velocity near the borders
    */
    public void keepInWorld(World tmpWorld, float steerStrength) { 
      // ## border avoidance ## 
      int w = tmpWorld.x+tmpWorld.w;
      int h = tmpWorld.y+tmpWorld.h;
  
      // If the boids is near left or right border
      PVector desired = new PVector();
      if (pos.x <= tmpWorld.x+rad) {
        // The push is proportional to how far past the inset edge the element is. Example: world x
        // 0, rad 10 and pos.x 5 give desired.x = 5*20 = 100.
        desired.x = (tmpWorld.x+rad-pos.x)*steerStrength;
      } else if (pos.x >= w-rad) {
        desired.x = (w-rad-pos.x)*steerStrength;
      }
  
      // If the boids is near top or bottom border
      if (pos.y <= tmpWorld.y+rad) {
        desired.y = (tmpWorld.y+rad-pos.y)*steerStrength;
      } else if (pos.y >= h-rad) {
        desired.y = (h-rad-pos.y)*steerStrength;
      }
  
      // apply to acceleration
      vel.add(desired);
    }
    
    // Draw the element
    public void display() {
      fill(col,50);
      stroke(col);
      ellipse(pos.x, pos.y, rad*2,rad*2);
      
      // Display infos on hover
      if (isUnderMouse() || world.selected == this){
        displayHover();
      }
      
      // Links
      if (displayLinks){
        displayLinks(world.elements);
      }
    }
    
    // Set the drawing style on hover
    public void displayHover(){
      noFill();
      stroke(0);
      strokeWeight(1);
    }
    
    // Display exiting links between parent and child
    public void displayLinks(ArrayList tmpElements){
      // If element still alive
      if(tmpElements.indexOf(this) != -1){
        stroke(col,100);
        
        // For all childs
        for(int i=0;i<childs.size();i++){
          Element child = (Element)childs.get(i);
          // If child is alive
          if(tmpElements.indexOf(child) != -1){
            line(pos.x, pos.y, child.pos.x, child.pos.y);
          }
        }
      }
    }
    
    // Hover detection
    public boolean isUnderMouse() {
      // Calculate if the center of the ellipse is under the mouse
      if (dist(pos.x, pos.y, mouseX, mouseY) < rad && !mousePressed) {
        return true;
      }
      return false;
    }
    
    // Distance between the center of two elements
    public float distance(Element tmpElement) {
      return PVector.dist(pos,tmpElement.pos);
    }
    
    // For creatures sorting by performance
    // -1 if the element ranks before the other
    public int compareTo(Object o) {
      int score = 0;
      int weight = 1;
      
      // Having more children ranks first, and equal child counts add nothing. Age
      // adds one step per full 50 seconds of difference. Example: 3 vs 1 children and ages 120 vs
      // 10 give -1 - 2 = -3, which is returned as -1.
      score -= weight*(childs.size() > ((Element)o).childs.size() ? 1 : childs.size() < ((Element)o).childs.size() ? -1 : 0);
      // Older elements rank first
      score += weight*(age > ((Element)o).age ? -PApplet.parseInt((age-((Element)o).age)/50) : PApplet.parseInt((((Element)o).age-age)/50));
      
      if(score == 0){
        return 0;
      }else{
        // Only the sign is kept, so the result is always -1, 0 or 1.
        return score/abs(score);
      }
    }
  }
  
  /*
  * Food elements (Plants)
  */
  class Food extends Element{
    
    Food(World tmpWorld){
      super(tmpWorld);
      // Get radius from energy
      rad = energy*30/genes.get("energyStart",2)+5;
      mass = rad*2;
    }
    
    Food(World tmpWorld, PVector tmpPos){
      super(tmpWorld,tmpPos);
      // Get radius from energy
      rad = energy*30/genes.get("energyStart",2)+5;
      mass = rad*2;
    }
    
    Food(Food tmpFood){
      super(tmpFood);
    }
    
    // Kill of give birth to a new element
    public void update(){
      // Food increase with the amount of solar energy and the
      // plants energy feed efficiency
      energy+=world.light*genes.get("feedEffect")/10;
      
      // Reproduction part
      if (energy > 1.5f*genes.get("energyStart") && genes.get("reproductionAbility") > random(2)) {
        // Reproduce
        new Food(this);
        // Pay inital energy to clone
        energy+=genes.get("reproductionEffect");
      }
      
      // Color variation, green (1) -> red (0)
      int initColor = PApplet.parseInt(255*energy/genes.get("energyStart",2));
      col = color(255-initColor,100+initColor,0);
      
      // Increase size
      if(energy < genes.get("energyStart")){
        rad = energy*30/genes.get("energyStart",2)+5;
      }
      
      // General update
      super.update();
      
      // Food cluster
      cohesion(childs,1f*5);
    }
    
    public void display(){
      fill(col,50);
      stroke(col);
      strokeWeight(4);
      
      super.display();
    }
  }
  
  /*
  * Flocking boids
  */
  class Boid extends Element {
    
    Boid(World tmpWorld){
      super(tmpWorld);
      // Add new genes values
      genes.add("cohesion",0,10);
      genes.add("separation",0,10);
      genes.add("imitation",0,10);
      genes.add("perception",0,world.w);
    }
    
    // Reproduction (Asexual)
    Boid(Boid tmpBoid){
      super(tmpBoid);
    }
    
    // Kill of give birth to a new element
    public void update(){
      // Reproduction part
      float energyStart = genes.get("energyStart");
      float feedEffect = genes.get("feedEffect");
      
      if (energy > 1.5f*energyStart && genes.get("reproductionAbility") > random(2)) {
        // Reproduce
        new Boid(this);
        // Pay inital energy to clone
        energy+=genes.get("reproductionEffect");
      }
      
      // Feed on the environnement
      for (int i=0;i<world.size();i++) {
        Element e = world.get(i);
        if (e instanceof Food) {
          //Electric field (attracted to food)
          effector(PApplet.parseInt(e.pos.x),PApplet.parseInt(e.pos.y),e.rad+genes.get("perception"),genes.get("feedAbility"));
          // Repulsion when touching the food
          effector(PApplet.parseInt(e.pos.x),PApplet.parseInt(e.pos.y),e.rad+rad,-20);
          if (e.distance(this) <= rad+e.rad) {
            // Energy moves from the food to the boid on each frame they touch. Food whose energy
            // drops below 1 dies in its own update.
            energy+=feedEffect;
            e.energy-=feedEffect;
          }
        }
      }
      
      // General update
      super.update();
      
      // Boids flocking
      keepDistance(childs,10f*genes.get("separation"),PApplet.parseInt(genes.get("separation")));
      // The gene range 0..10 is shifted to -5..5, so low values push the boid away from its
      // children.
      cohesion(childs,genes.get("cohesion")-5);
      matchVelocity(childs,genes.get("imitation")/10);
    }
    
    /*
    * all boids try to match velocity with other boids.//"influence des boids sociaux sur l'action "s'aligner" "
    */
    public void matchVelocity(ArrayList boids, float acc) {
      PVector velSum = new PVector();
      int boidsNbr = 0;
    
      // For every boid in the system
      for (int b = 0; b < boids.size(); b++) {
        Element next = (Element)boids.get(b); 
        if (next != this && PVector.dist(pos,next.pos) < genes.get("perception")) {
          velSum.add(next.vel);
          boidsNbr++;
        }
      }
      if (boidsNbr > 0) {
        velSum.div(boidsNbr);
        velSum.sub(vel);
        // acc, from 0 to 1, moves this velocity that fraction of the way to the neighbours'
        // average; an acc of 1 copies it.
        velSum.mult(acc);
        vel.add(velSum);
      }
    }
    
    /*
    * Keeps velocity of boid below or equal to `max` value
    * @param float max maximum magnitude of velocity
    */
    public void limitVelocity(float max) {
      if (vel.mag() > max) {
        vel = PVector.mult(PVector.div(vel,vel.mag()),max);
      }
    }
    
    //--------------------------------------------------------------------------
    // MODIFIERS FUNCTIONS ---------------------------------------------------//
    //--------------------------------------------------------------------------  
    /*
    * Attraction or repulsion around a point
    * @param int x, x location of the effector
    * @param int y, y location of the effector
    * @param float active, distance of action
    * @param float pow, power of the attraction/repulsion
    */
    public void effector(int x, int y, float active, float pow) {
      float d = dist(x,y,pos.x,pos.y);
      int m = 100;
      if (d < active) {
        PVector repulse = new PVector();
        // repulse points away from (x,y) and is subtracted, so a positive pow pulls toward the
        // point and a negative one pushes away. Both axes get the same magnitude. Example: active
        // 50, d 30 and pow 1 give 0.2 on each axis.
        if (pos.x >= x) repulse.x += pow*(active-d)/m;
          else repulse.x -= pow*(active-d)/m;
        if (pos.y >= y) repulse.y += pow*(active-d)/m;
          else repulse.y -= pow*(active-d)/m;
        vel.sub(repulse);
      }
    }
    
    /*
    * Draw the boid as a circle with a dot in the direction of its velocity
    */
    public void display() {
      strokeWeight(2);
      super.display();
      
      // Position
      PVector absVel = vel.get();
      // A zero velocity stays zero after normalize, so the dot is drawn at the centre.
      absVel.normalize();
      absVel.mult(rad/2);
      strokeWeight(rad);
      stroke(col);
      point(pos.x+absVel.x,pos.y+absVel.y);
    }
  }

  /*
  *-----------------------------------------------------------------------------
  *                                      WORLD
  *-----------------------------------------------------------------------------
  */
  
  // World container, elements manager and stats...
  class World{
    int x;
    int y;
    int w; // Width
    int h; // Height
    ArrayList elements; // Container for all elements alive
    ArrayList deads; // Container for all dead elements
    Element selected; // Selected element by user
    
    float friction;
    float light; // Solar energy
    
    boolean play;

    InfoBox infos; // Infos window manager
    
    // Initialize
    World(){
      x = 0;
      y = 0;
      w = width;
      h = height;
      elements = new ArrayList();
      deads = new ArrayList();
      
      // Global stats
      friction = 0.5f;
      light = 1f;
      
      play = true; // Simulation on by default
      selected = null;
      
      infos = new InfoBox(this);
    }
    
    // Adding an element to the world
    public void add(Element tmpElement){
      elements.add(tmpElement);
    }
    
    public void add(Element tmpElement, int tmpNbr){
      for(int i=0;i<tmpNbr;i++){
        // The same element reference is added tmpNbr times.
        elements.add(tmpElement);
      }
    }
    
    // Creature death
    public void die(Element tmpElement) {
      die(elements.indexOf(tmpElement));
    }

    // Creature death
    public void die(int location) {
      // An index of -1 means the element was already removed, so a second death of the same
      // element is ignored.
      if(location != -1){
        Element el = (Element)elements.remove(location);
        deads.add(el);
        
        // The list is sorted after every death, so index 0 always holds the best-ranked dead
        // element. Restart and the end screen both read the list from the front.
        Collections.sort(deads);  
      }
    }
    
    public void kaboom(){
      int worldSize = size();
      for(int i=0;i<worldSize;i++){
        // Removing index 0 each time shifts the rest down, so this runs through every element
        // counted before the loop.
        die(0);
      }
    }
    
    // Number of elements alive
    public int size(){
      return elements.size();
    }
    
    public Element get(int tmpIndex){
      return (Element)elements.get(tmpIndex);
    }
    
    // Get a random Position inside the world
    public PVector randomPos(){
      return new PVector(random(x,x+w),random(y,y+h));
    }
    
    public Element isHover(){
      return isHover(mouseX,mouseY);
    }
    
    // See if a point is inside an element
    public Element isHover(int tmpX, int tmpY){
      Element hoverElement = null;
      // Loop though all elements to see if it's under the mouse coordinates
      for(int i=0;i<elements.size();i++){
        Element el = get(i);
        // Calculate if the center of the ellipse is under the mouse
        if (dist(tmpX, tmpY, el.pos.x, el.pos.y) < el.rad) {
          // When elements overlap, the first one in list order wins.
          hoverElement = el;
          break;
        }
      }
      return hoverElement;
    }
    
    public void update(){
      // Update all elements
      if(play){
        for(int i=0;i<elements.size();i++){
          Element nextElement = get(i);
          nextElement.update();
          // An element that died in its update left the list: the next one now holds its index
          if(i < elements.size() && get(i) != nextElement) i--;
        }
      }
    }
    
    public void displayBorder(int tmpColor){
      noFill();
      stroke(tmpColor);
      rect(x,y,w-1,h-1);
    }
    
    public void display(){
      for(int i=0;i<elements.size();i++){
        Element nextElement = get(i);
        nextElement.display();
      }
      
      // Display infos windows
      if(selected != null){
        infos.display(selected);
      }else{
        Element e = isHover();
        if (e != null){
          infos.display(e);
        }else if(mousePressed && mouseButton == RIGHT){
          infos.display();
        }
      }
      
      // Pause Screen
      if(!play){
        fill(50,60);
        stroke(100,60);
        strokeWeight(10);
        rect((width-200)/2,(height-200)/2,200,200);
        
        text("Pause",width/2-15,height/2-5,30,12);
        
        strokeWeight(40);
        stroke(100,60);
        line((width-200)/2+60,(height-200)/2+50,(width-200)/2+60,(height-200)/2+150);
        line((width-200)/2+140,(height-200)/2+50,(width-200)/2+140,(height-200)/2+150);
      }
    }
  }
  
  /*
  *-----------------------------------------------------------------------------
  *                                    INFORMATIONS
  *-----------------------------------------------------------------------------
  */
  // Display informations about the world or an element on the screen
  class InfoBox{
    World world;
    int boxWidth;
    int boxMargin;
    int titleHeight;
    int barHeight;
    int barSpacing;
    
    // Initialize
    InfoBox(World tmpWorld){
      world = tmpWorld;
      boxWidth = 100;
      boxMargin = 2;
      titleHeight = 62;
      barHeight = 12;
      barSpacing = 5;
    }
    
    // Display in element infos box when the user hover an element
    public void display(Element el){
      display(el,PApplet.parseInt(el.pos.x),PApplet.parseInt(el.pos.y),el.rad);
    }
    
    public void display(Element el, int x, int y, float offset){
      // Requested position, used when the box must be moved back inside the screen
      int elX = x;
      int elY = y;
      // The offset direction runs from the window origin to the element, not from the element
      // itself, and is scaled to its radius.
      PVector dist = new PVector(x,y);
      dist.normalize();
      dist.mult(el.rad);
      x +=dist.x;
      y +=dist.y;
      
      // Box initialization
      int boxHeight = titleHeight + (el.genes.size()+1) * (barHeight + barSpacing) - barSpacing + boxMargin;
      
      // Draw the box
      fill(255,200);
      stroke(0);
      strokeWeight(1);
      
      // If the box would leave the screen, it is moved to the other side of the requested point.
      if(x+boxWidth > width){x=PApplet.parseInt(elX-boxWidth-offset);}
      if(y+boxHeight > height){y=PApplet.parseInt(elY-boxHeight-offset);}
      
      rect(x,y,boxWidth,boxHeight);
      
      // Display element max size and containing circle
      stroke(el.col);
      noFill();
      ellipse(el.pos.x,el.pos.y,2*el.rad+20,2*el.rad+20);
      
      // Display title
      String title = "";
      
      // Element class
      if(el instanceof Boid){
        title+="Boid, ";
      }else if (el instanceof Food){
        title+="Food, ";
      }
      
      // Element index
      if(world.elements.indexOf(el) == -1){
        // Dead
        title+="#"+(world.deads.indexOf(el)+1);
      }else{
        // Alive
        title+="Element #"+(world.elements.indexOf(el));
      }
      
      fill(0);
      text(title
      +"\nAge :  "+round(el.age)
      +"\nMass :  "+round(el.mass)
      +"\nChilds : "+el.childs.size(),x+boxMargin,y+boxMargin,boxWidth-boxMargin,titleHeight-boxMargin);
      
      // Display energy level
      bar(x+boxMargin,y+titleHeight,boxWidth-2*boxMargin,barHeight,0,el.genes.get("energyStart",2),el.energy,"energy");
      
      // Display genes bars
      for(int i=0;i<el.genes.size();i++){
        Gene g = el.genes.get(i);
        bar(x+boxMargin,y+titleHeight+(1+i)*(barHeight+barSpacing),boxWidth-2*boxMargin,barHeight,g.get(1),g.get(2),g.get(3),g.name());
      }
    }
    
    public void display(){
      display(mouseX,mouseY);
    }
    
    // Display world infos
    public void display(int x, int y){
      fill(255);
      stroke(0);
      strokeWeight(1);
      
      int boxW = 120;
      int boxH = 95;
      float boxX = x+10;
      float boxY = y+20;
      
      if(boxX+boxW > width){boxX = x-boxW;}
      if(boxY+boxH > height){boxY = y-boxH;}
      
      // Draw the box
      rect(boxX,boxY,boxW,boxH);
      
      // Write stats
      int padding = 3;
      fill(0);
      text("World"
      +"\nSize : "+world.w+"x"+world.h
      +"\nAlive elements : "+world.elements.size()
      +"\nDead elements : "+world.deads.size()
      +"\nFriction : "+world.friction
      +"\nLight : "+world.light,boxX+padding,boxY+padding,boxW-padding,boxH-padding);
    }
    
    // End infos of simulation
    public void deads(){
      int mar = 17;
      
      // background 
      fill(255);
      strokeWeight(mar);
      rect(world.x,world.y,world.w,world.h);
      
      // top boxes
      for(int i=0;i<5;i++){
        // The top row shows dead ranks 1 to 5 and the bottom row ranks 6 to 10, so at least ten
        // dead elements are expected. Example with width 700: the boxes start at x 500, 400, 300,
        // 200 and 100.
        int boxXPos = world.w-(2+i)*boxWidth;
        
        // Top
        Element elTop = (Element)world.deads.get(i);
        display(elTop,boxXPos,mar+60,0);
        // The dead element's position is overwritten so it is drawn above its box.
        elTop.pos = new PVector(boxXPos+boxWidth/2,mar+30);
        elTop.display();
        
        // Bottom
        Element elBot = (Element)world.deads.get(i+5);
        display(elBot,boxXPos,world.y+world.h-270-mar,0);
        elBot.pos = new PVector(boxXPos+boxWidth/2,world.y+world.h-300-mar);
        elBot.display();
      }
    }
    
    /*
    * Draw a bar with input parameters
    * @param x, y position of the bar
    * @param w, h size of the bar
    * @param min, max
    */
    public void bar(int tmpX, int tmpY, int tmpW, int tmpH, float tmpMin, float tmpMax, float tmpValue, String tmpTxt){
      // Draw bar box
      fill(255);
      stroke(0);
      strokeWeight(1);
      rect(tmpX,tmpY,tmpW,tmpH);
      
      // Draw a nice filling, still have to work on that
      float levelFromMin = tmpValue-tmpMin;
      float levelDiff =abs( tmpMax-tmpMin);
      // Example: range 0..1000, value 500 and width 96 give 500*96/1000-1 = 47 pixels. Below 1,
      // nothing is filled.
      int levelBar = PApplet.parseInt( levelFromMin*tmpW/levelDiff-1);
      if(levelBar >= 1){
        fill(255-levelFromMin*255/levelDiff,levelFromMin*255/levelDiff,0);
        noStroke();
    
        // Over limit color change to blue (need to improve this)
        if (levelFromMin > levelDiff) {
          float c = levelFromMin/levelDiff;
          float w = levelFromMin % levelDiff;
          rect(tmpX+1,tmpY+1,tmpW-1,tmpH-1);
          fill(levelFromMin*255/levelDiff,levelFromMin*255/levelDiff,20*c);
          rect(tmpX+1,tmpY+1,w*tmpW/levelDiff,tmpH-1);
        } else {
          // Level bar drawing
          rect(tmpX+1,tmpY+1,levelBar,tmpH-1);
        }
      }
      
      // Display text inside
      fill(0);
      text(tmpTxt,tmpX+2,tmpY, tmpW-4, tmpH);
    }
    
  }
  
  /*
  *-----------------------------------------------------------------------------
  *                                     GENES
  *-----------------------------------------------------------------------------
  */
  
  // Molecule (float)
  class Gene{
    ArrayList gene;
    
    // Genes copy constructor
    Gene(Gene tmpGene){
      gene = new ArrayList(4);
      for(int i=0;i<tmpGene.gene.size();i++){
        gene.add(tmpGene.gene.get(i));
      }
    }
    
    /*
    * Create a new gene
    * @param name, the gene's name
    * @param min, max, the acceptable values ranges of the gene
    */
    Gene(String tmpName, float tmpMin, float tmpMax){
      this(tmpName,tmpMin,tmpMax,random(tmpMin,tmpMax));
    }
    
    // Initialize gene with default value
    Gene(String tmpName, float tmpMin, float tmpMax, float tmpValue){
      // The list has a fixed layout: 0 name, 1 min, 2 max, 3 value. Every accessor relies on these
      // positions.
      gene = new ArrayList(4);
      gene.add(tmpName);
      gene.add(tmpMin);
      gene.add(tmpMax);
      gene.add(tmpValue);
    }
    
    public Float get(){
      return (Float)gene.get(3);
    }
    
    public Float get(int s){
      return (Float)gene.get(s);
    }
    
    public void set(float tmpValue){
      gene.set(3,tmpValue);
    }
    
    public void set(int s, float tmpValue){
      gene.set(s,tmpValue);
    }
    
    public String name(){
      return (String)gene.get(0);
    }
  }
  
  // Genes management
  class Genome{
    ArrayList genes;
    
    Genome(){
      genes = new ArrayList();
    }
    
    // Get the number of genes in the container
    public int size(){
      return genes.size();
    }
    
    // Add a new gene
    public void add(Gene g){
      genes.add(g);
    }
    
    // Add a new gene with random value
    public float add(String tmpName, float tmpMin, float tmpMax){
      float v = random(tmpMin,tmpMax);
      add(tmpName,tmpMin,tmpMax,v);
      return v;
    }
    // Add a new gene with default value
    public void add(String tmpName, float tmpMin, float tmpMax, float tmpValue){
      Gene g = new Gene(tmpName,tmpMin,tmpMax,tmpValue);
      genes.add(g);
    }
    
    // Get gene location inside the genes container
    public int getIndex(String name){
      for(int i=0;i<genes.size();i++){
        if(((Gene)genes.get(i)).name() == name){
          return i;
        }
      }
      // Not found
      return -1;
    }
    
    // Get a gene by location
    public Gene get(int loc){
      if (loc > -1){
        return (Gene)(genes.get(loc));
      }else{
        return null;
      }
    }
    
    // Get gene value by name
    public Float get(String name){
      return get(name,3);
    }
    
    // Get gene value by name
    public Float get(String name, int s){
      // Slot s indexes the gene's list: 1 is the minimum, 2 the maximum and 3 the current value.
      // Slot 0 or an unknown name gives null, which throws when a caller unboxes it into a float.
      if(s>0){
        for(int i=0;i<genes.size();i++){
          Gene g = (Gene)genes.get(i);
          // Names are compared with ==, so a lookup only matches when the caller passes the same
          // String object that was stored. The string literals used throughout this file meet
          // that.
          if(g.name() == name){
            return g.get(s);
          }
        }
        // Not found :/
        return null;
      }else{
        return null;
      }
    }
    
    // Set gene by name
    public void set(String name, float value){
      set(name,3,value);
    }
    
    public void set(String name, int s, float value){
      int loc = getIndex(name);
      
      // The name must exist. getIndex returns -1 otherwise, and get(-1) throws.
      Gene g = (Gene)genes.get(loc);
      g.set(s,value);
      
      genes.set(loc,g); 
    }
    
    public void print(){
      for(int i=0;i<genes.size();i++){
        println(genes.get(i));
      }
    }
  }
  
  // Frames Per Second counter
  FpsCounter fps = new FpsCounter();
  
  class FpsCounter{
    PVector position;
    float size;
    PFont font;
    int digits;
    private boolean change;
    private float fps,time;
    
    FpsCounter(){
      // Default position
      init(0,15);
    }
  
    FpsCounter(int tmpX, int tmpY){
      init(tmpX,tmpY);
    }
    
    private void init(int tmpX, int tmpY){
      change = true;
      position = new PVector(tmpX,tmpY);
      size = 10.0f;
      digits = 1;
      font = createFont("Arial",1.0f);
    }
  
    public void display(){
      time = millis();
      
      // The readout only changes on a frame whose millisecond time is even after one that was odd,
      // which slows the text updates.
      if(change && (time%2 == 0)){
        fps = roundTo(frameRate,digits);
        change = false;
      }else if (!change && (time%2 != 0)){
        change =true;
      }
      display(fps);
    }
      
    private void display(float fps) {
      textFont(font,size);
      fill(0);
      text("FPS "+fps, position.x, position.y);
    }
      
    public float roundTo(float value, int round){
      // Example: 59.87 with 1 digit gives round(598.7)/10 = 59.9.
      return PApplet.round( value * PApplet.pow( 10, round ) )/PApplet.pow( 10, round );
    }
  }
  
  static public void main(String args[]) {
    PApplet.main(new String[] { "--bgcolor=#F0F0F0", "boids6" });
  }
}
