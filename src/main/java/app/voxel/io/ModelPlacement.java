package app.voxel.io;

public class ModelPlacement {
    float topZ;
    float bottomZ;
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

    public ModelPlacement (float topZ, float bottomZ, int col, int row, int layer) {
      this.topZ = topZ;
      this.bottomZ = bottomZ;
      this.col = col;
      this.row = row;
      this.layer = layer;
    }

    /**
     * When a model is set, the stored values are ignored: the top comes from model.maxZ and the
     * bottom from model.minZ. With that constructor, col, row and layer stay 0.
     */
    public float getTopZ () {
      if (model == null)
           return topZ;
      else return (float) model.maxZ;
    }

    public float getBottomZ () {
      if (model == null)
           return bottomZ;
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
