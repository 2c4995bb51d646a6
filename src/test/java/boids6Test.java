/*
 * Tests a boids6 sketch the way Processing runs it: each test builds its own 700 by 700 sketch
 * with an offscreen Java2D renderer and runs setup. It then steps the sketch by calling draw,
 * update or the input handlers directly. Checks cover the world's element and dead lists, the
 * selection and the rendered pixels. Pixels are read only after loadPixels follows a draw, and the
 * mouse and key fields are set before a handler runs, because the handlers read those fields.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;
import processing.core.PVector;

// Drives the sketch the way Processing does: setup, then draw each frame, with the input fields
// set before a handler is called. Needs a display (xvfb-run).
public class boids6Test {

  /**
   * The renderer is attached, sized and begun before setup, because setup builds the world from
   * width and height (world.w is later checked to be 700). frameRate is set after setup; the
   * low-frame-rate test lowers it to 10 to trigger a wipe-out, so 60 here keeps the other tests
   * from that path.
   */
  static boids6 sketch() {
    boids6 s = new boids6();
    PGraphicsJava2D pg = new PGraphicsJava2D();
    pg.setParent(s);
    pg.setPrimary(false);
    pg.setSize(700, 700);
    s.g = pg;
    s.width = 700;
    s.height = 700;
    s.g.beginDraw();
    s.setup();
    s.frameRate = 60;
    return s;
  }

  // The world emptied down to one food at (x, y), radius 10, that keeps its energy
  static boids6.Food lone(boids6 s, int x, int y) {
    // Clearing first makes the lone food index 0 of the world, which later tests rely on through
    // world.get(0).
    s.world.elements.clear();
    boids6.Food f = s.new Food(s.world, new PVector(x, y));
    f.rad = 10;
    f.genes.set("health", 0);
    s.world.add(f);
    return f;
  }

  /**
   * Counts pixels in the half-open box from x0 to x1 and y0 to y1 whose red, green and blue sum is
   * under 200. Black (sum 0) counts and gray 70,70,70 (sum 210) does not. The caller must call
   * loadPixels first.
   */
  static int dark(boids6 s, int x0, int y0, int x1, int y1) {
    int n = 0;
    for (int x = x0; x < x1; x++) {
      for (int y = y0; y < y1; y++) {
        int c = s.g.get(x, y);
        if (((c >> 16) & 255) + ((c >> 8) & 255) + (c & 255) < 200) n++;
      }
    }
    return n;
  }

  /**
   * Leaves mousePressed true, so tests that need the button released before the next draw clear it
   * themselves.
   */
  static void press(boids6 s, int x, int y, int button) {
    s.mouseX = x;
    s.mouseY = y;
    s.mouseButton = button;
    s.mousePressed = true;
    s.mousePressed();
  }

  static void key(boids6 s, char k) {
    s.key = k;
    s.keyPressed();
  }

  /**
   * Uses isInstance, so subclasses of kind are counted too.
   */
  static int count(List elements, Class<?> kind) {
    int n = 0;
    for (Object e : elements) if (kind.isInstance(e)) n++;
    return n;
  }

  @Test
  public void startMakesTheWorldAndDrawsAFrame() {
    boids6 s = sketch();
    assertEquals(700, s.world.w);
    assertEquals(700, s.world.h);
    assertEquals(100, count(s.world.elements, boids6.Food.class));
    assertEquals(10, count(s.world.elements, boids6.Boid.class));
    // Nothing but the counter in the top right corner
    for (Object e : s.world.elements) {
      boids6.Element el = (boids6.Element) e;
      // Pushing every element down to y 60 or more keeps the 650 to 700 by 0 to 12 strip free of
      // elements, so any dark pixel there comes from the counter.
      el.pos.y = Math.max(el.pos.y, 60);
    }
    boids6.Element first = s.world.get(0);
    PVector at = first.pos.get();
    // A mouse off the canvas keeps the hover box from being drawn.
    s.mouseX = -100;
    s.draw();
    s.g.loadPixels();
    assertTrue("FPS counter drawn", dark(s, 650, 0, 700, 12) > 0);
    // -1 is opaque white, so any other colour at the first element's old spot shows it was drawn.
    assertNotEquals(-1, s.g.get((int) at.x, (int) at.y));
    assertTrue(first.age > 0);
  }

  @Test
  public void simulateFeedsClonesAndKills() {
    boids6 s = sketch();
    boids6.Food food = lone(s, 300, 300);
    boids6.Boid boid = s.new Boid(s.world);
    s.world.add(boid);
    boid.pos = new PVector(300, 300);
    boid.genes.set("health", 0);
    boid.genes.set("reproductionAbility", 0);
    boid.genes.set("feedEffect", 0.5f);
    food.genes.set("feedEffect", 0);
    // The boid's feedEffect of 0.5 should take exactly 0.5 from the food, while the unchanged sum
    // shows the energy moved rather than appeared.
    float foodStart = food.energy;
    float total = food.energy + boid.energy;
    s.draw();
    assertEquals(foodStart - 0.5f, food.energy, 1e-3f);
    assertEquals(total, food.energy + boid.energy, 1e-3f);

    // Food over 1.5 times its start energy clones itself, and so does a boid
    food.energy = 2 * food.genes.get("energyStart");
    food.genes.set("reproductionAbility", 2);
    boid.energy = 2 * boid.genes.get("energyStart");
    boid.genes.set("reproductionAbility", 2);
    s.draw();
    assertEquals(4, s.world.size());
    boids6.Element foodChild = (boids6.Element) food.childs.get(0);
    assertTrue(foodChild instanceof boids6.Food && s.world.elements.contains(foodChild));
    assertTrue(boid.childs.get(0) instanceof boids6.Boid && s.world.elements.contains(boid.childs.get(0)));

    // Below 1 energy it dies
    boid.energy = 0.1f;
    s.draw();
    assertFalse(s.world.elements.contains(boid));
    assertTrue(s.world.deads.contains(boid));
  }

  @Test
  public void boidsSeekFoodAndFlockWithTheirChildren() {
    boids6 s = sketch();
    lone(s, 400, 350);
    boids6.Boid boid = s.new Boid(s.world);
    s.world.add(boid);
    boid.pos = new PVector(300, 350);
    boid.vel = new PVector();
    // A perception of 200 covers the 100 px gap to the food at (400, 350).
    boid.genes.set("perception", 200);
    boid.genes.set("feedAbility", 1);
    s.world.update();
    assertTrue(boid.pos.x > 300);

    // Far from food, a strong cohesion gene pulls it toward its child
    s.world.get(0).pos = new PVector(650, 650);
    boid.pos = new PVector(300, 350);
    boid.vel = new PVector();
    boid.genes.set("cohesion", 10);
    boid.genes.set("separation", 0);
    boid.genes.set("imitation", 0);
    // The child starts 100 px below the boid, so a pull toward it shows as a rise in pos.y.
    boids6.Boid child = s.new Boid(boid);
    child.pos = new PVector(300, 450);
    s.world.update();
    s.world.update();
    assertTrue(boid.pos.y > 350);
  }

  @Test
  public void hoverDrawsTheInfoBox() {
    boids6 s = sketch();
    lone(s, 200, 200);
    // The box starts at (207, 207) and a food's box is 178 high
    s.mouseX = 600;
    s.mouseY = 600;
    s.draw();
    s.g.loadPixels();
    assertEquals(0, dark(s, 207, 270, 307, 385));
    s.mouseX = 200;
    s.mouseY = 200;
    s.draw();
    s.g.loadPixels();
    assertTrue(dark(s, 207, 370, 307, 385) > 50);
    assertEquals(0, dark(s, 207, 390, 307, 420));
  }

  @Test
  public void leftClickSelectsAndSecondClickClears() {
    boids6 s = sketch();
    boids6.Food f = lone(s, 200, 200);
    press(s, 200, 200, PApplet.LEFT);
    assertSame(f, s.world.selected);
    // The button is released before draw, so the box that still shows comes from the selection and
    // not from a held button.
    s.mousePressed = false;
    s.mouseX = 600;
    s.mouseY = 600;
    s.draw();
    s.g.loadPixels();
    assertTrue("box stays shown", dark(s, 207, 370, 307, 385) > 50);
    // The food's current position is used because draw may have moved it away from (200, 200).
    press(s, (int) f.pos.x, (int) f.pos.y, PApplet.LEFT);
    assertNull(s.world.selected);
  }

  @Test
  public void rightClickKills() {
    boids6 s = sketch();
    boids6.Element e = s.world.get(5);
    press(s, (int) e.pos.x, (int) e.pos.y, PApplet.RIGHT);
    boids6.Element killed = s.selected;
    // The 110 elements from setup less the one killed.
    assertEquals(109, s.world.size());
    assertFalse(s.world.elements.contains(killed));
    assertTrue(s.world.deads.contains(killed));
  }

  @Test
  public void leftClickOnEmptySpaceAddsFood() {
    boids6 s = sketch();
    lone(s, 200, 200);
    // (500, 400) is far outside the food's 10 px radius, so the click hits nothing and adds a food
    // at the mouse.
    press(s, 500, 400, PApplet.LEFT);
    assertEquals(2, s.world.size());
    boids6.Element added = s.world.get(1);
    assertTrue(added instanceof boids6.Food);
    assertEquals(new PVector(500, 400), added.pos);
  }

  @Test
  public void rightButtonHeldOnEmptySpaceShowsWorldInfo() {
    boids6 s = sketch();
    lone(s, 600, 600);
    // The box starts 10 right of and 20 below the mouse
    press(s, 100, 100, PApplet.RIGHT);
    // A right press on empty space removes nothing.
    assertEquals(1, s.world.size());
    s.draw();
    s.g.loadPixels();
    assertTrue(dark(s, 110, 120, 230, 215) > 50);
    s.mousePressed = false;
    s.draw();
    s.g.loadPixels();
    assertEquals(0, dark(s, 110, 120, 230, 215));
  }

  @Test
  public void dragMovesAndThrows() {
    boids6 s = sketch();
    boids6.Food f = lone(s, 200, 200);
    press(s, 200, 200, PApplet.LEFT);
    // The throw velocity is mouse minus previous mouse: (230 - 200, 190 - 200) = (30, -10).
    s.pmouseX = 200;
    s.pmouseY = 200;
    s.mouseX = 230;
    s.mouseY = 190;
    s.mouseDragged();
    assertEquals(new PVector(230, 190), f.pos);
    assertEquals(new PVector(30, -10), f.vel);
    assertNull(s.world.selected);
  }

  @Test
  public void spaceRestartsWithTheFittestDeadInTheNewWorld() {
    boids6 s = sketch();
    // 'k' moves every element to deads. The first nine are copied, since deads belongs to the old
    // world.
    key(s, 'k');
    boids6.World old = s.world;
    ArrayList best = new ArrayList(old.deads.subList(0, 9));
    key(s, ' ');
    assertNotSame(old, s.world);
    assertEquals(best, s.world.elements.subList(0, 9));
    // The nine carried elements come first, followed by a fresh 100 foods and 10 boids, for 119 in
    // all.
    assertEquals(100 + 10 + 9, s.world.size());
    assertEquals(100, count(s.world.elements.subList(9, 119), boids6.Food.class));
    for (Object e : s.world.elements) assertSame(s.world, ((boids6.Element) e).world);
    boids6.Element carried = (boids6.Element) best.get(0);
    // Below 1 energy, a carried element must die in the new world, which shows it is updated
    // there.
    carried.energy = 0.5f;
    s.draw();
    assertTrue(s.world.deads.contains(carried));
  }

  @Test
  public void pKeyPausesAndResumes() {
    boids6 s = sketch();
    boids6.Food f = lone(s, 650, 650);
    key(s, 'p');
    assertFalse(s.world.play);
    s.draw();
    s.g.loadPixels();
    assertEquals(0, f.age, 0);
    // A blue channel under 200 at (310, 350) marks the pause screen drawn over the white
    // background.
    assertTrue("pause screen", (s.g.get(310, 350) & 255) < 200);
    key(s, 'P');
    s.draw();
    assertTrue(f.age > 0);
  }

  @Test
  public void kKeyWipesOut() {
    boids6 s = sketch();
    key(s, 'K');
    assertEquals(0, s.world.size());
    // 100 foods plus 10 boids; uppercase 'K' acts like 'k'.
    assertEquals(110, s.world.deads.size());
  }

  @Test
  public void lKeyTogglesLinks() {
    boids6 s = sketch();
    boids6.Food parent = lone(s, 100, 100);
    boids6.Food child = s.new Food(parent);
    child.pos = new PVector(300, 100);
    s.mouseX = 600;
    s.draw();
    s.g.loadPixels();
    // The link between (100, 100) and (300, 100) crosses (200, 100), where a green channel under
    // 200 shows a line.
    assertTrue(((s.g.get(200, 100) >> 8) & 255) < 200);
    key(s, 'l');
    assertFalse(s.displayLinks);
    // Both positions are reset because the previous draw may have moved them.
    parent.pos = new PVector(100, 100);
    child.pos = new PVector(300, 100);
    s.draw();
    s.g.loadPixels();
    assertEquals(-1, s.g.get(200, 100));
    key(s, 'L');
    assertTrue(s.displayLinks);
  }

  @Test
  public void endScreenShowsTheTenBest() {
    boids6 s = sketch();
    key(s, 'k');
    s.draw();
    assertFalse(s.world.play);
    for (int i = 0; i < 10; i++) {
      boids6.Element e = (boids6.Element) s.world.deads.get(i);
      // Slot i goes to column 2 + i % 5 counted from the right, so i = 0 gives x 550 and i = 4
      // gives x 150. The first five sit at y 47 and the next five at y 383.
      assertEquals(new PVector(700 - (2 + i % 5) * 100 + 50, i < 5 ? 47 : 383), e.pos);
    }
  }

  @Test
  public void lowFrameRateWipesOutOnceSomeHaveDied() {
    boids6 s = sketch();
    // One death is needed first; at 60 frames per second the draw only keeps the other 109.
    s.world.die(0);
    s.draw();
    assertEquals(109, s.world.size());
    s.frameRate = 10;
    s.draw();
    assertEquals(0, s.world.size());
    assertEquals(110, s.world.deads.size());
  }

  @Test
  public void genome() {
    boids6 s = sketch();
    boids6.Genome g = s.new Genome();
    // With min and max, add returns a random value in that range; with a third argument that value
    // is used, as the later get returning 5 shows.
    float v = g.add("health", -1, 0);
    assertTrue(v >= -1 && v <= 0);
    g.add("speed", 2, 8, 5);
    assertEquals(1, g.getIndex("speed"));
    assertEquals(-1, g.getIndex("nope"));
    assertEquals(5f, g.get("speed"), 0);
    // Column 1 holds the min and column 2 the max, while column 0 reads as null.
    assertEquals(2f, g.get("speed", 1), 0);
    assertEquals(8f, g.get("speed", 2), 0);
    assertNull(g.get("speed", 0));
    assertNull(g.get("nope"));
    assertNull(g.get(-1));
    g.set("speed", 7);
    g.set("speed", 1, 3);
    assertEquals(7f, g.get(1).get(), 0);
    assertEquals(3f, g.get("speed", 1), 0);
  }

  @Test
  public void ranking() {
    boids6 s = sketch();
    boids6.Food a = lone(s, 100, 100);
    boids6.Food b = s.new Food(s.world);
    a.childs.add(b);
    a.childs.add(b);
    // With more children, a (two) ranks ahead of b (none), so a.compareTo(b) is -1.
    assertEquals(-1, a.compareTo(b));
    assertEquals(1, b.compareTo(a));
    b.childs.add(a);
    b.childs.add(a);
    // Equal children and less than 50 seconds apart: a tie both ways
    a.age = 30;
    assertEquals(0, a.compareTo(b));
    assertEquals(0, b.compareTo(a));
    // Equal children: an age lead counts one step per full 50 seconds
    a.age = 60;
    // A 60 second age holds at least one full 50 second step over b, which gives a the lead again.
    assertEquals(-1, a.compareTo(b));
    assertEquals(1, b.compareTo(a));
  }

  @Test
  public void death() {
    boids6 s = sketch();
    boids6.Element a = s.world.get(0);
    boids6.Element b = s.world.get(1);
    b.childs.add(a);
    s.world.die(a);
    // Dying twice adds the element to deads only once.
    s.world.die(a);
    assertEquals(1, s.world.deads.size());
    s.world.die(b);
    assertEquals(108, s.world.size());
    // b, which has a child, is put ahead of a in deads.
    assertSame(b, s.world.deads.get(0));
  }

  @Test
  public void isHover() {
    boids6 s = sketch();
    boids6.Food first = lone(s, 200, 200);
    boids6.Food second = s.new Food(s.world, new PVector(205, 200));
    second.rad = 10;
    s.world.add(second);
    // (203, 200) lies inside both radii, and the earlier-added food wins. (213, 200) is 13 px from
    // the first food and only 8 px from the second.
    assertSame(first, s.world.isHover(203, 200));
    assertSame(second, s.world.isHover(213, 200));
    assertNull(s.world.isHover(400, 400));
  }
}
