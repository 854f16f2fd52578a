package app.voxel.io;

public class ModelPlacement {
    float fixedX;
    float fixedY;
    int col;
    int row;
    int layer;
    Segment model;
   
    public Segment getModel () {
      return model;
    }

    public ModelPlacement (Segment model) {
       this.model = model;
    }

    public ModelPlacement (float fixedX, float fixedY, int col, int row, int layer) {
      this.fixedX = fixedX;
      this.fixedY = fixedY;
      this.col = col;
      this.row = row;
      this.layer = layer;
    }

    /**
     * When a model is set, the fixed values are ignored: x comes from model.maxZ and y from
     * model.minZ. With that constructor, col, row and layer stay 0.
     */
    public float getX () {
      if (model == null)
           return fixedX;
      else return (float) model.maxZ;
    }

    public float getY () {
      if (model == null)
           return fixedY;
      else return (float) model.minZ;
    }

    public int getCol () {
      return col;
    }

    public int getRow () {
      return row;
    }

    public int getLayer () {
      return layer;
    }
  }
