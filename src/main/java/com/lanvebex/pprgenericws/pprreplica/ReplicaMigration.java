/*
 * Converts replicas in both directions between the catjsyreplica model and this package's model.
 * In catjsyreplica, one object may be spread over several related instances, one per class along
 * an extension chain. In this package, each object is one Instance in a Model whose ClassDef names
 * its super class. fromNewToOld and fromOldToNew both work in stages: class definitions, with each
 * super placed or created before its subclasses, then attribute definitions, then instances, then
 * attribute values. Hashtables map each object on one side to its counterpart on the other.
 * Composition targets reached through relationships get extra handling in both directions, and
 * class and attribute metadata travel through a property named GeneralProperties via the
 * transferMetaAttributes overloads.
 */
package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.pprgenericws.pprreplica.dsattributes.AccessMode;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.Visibility;

/**
 * Holds only static methods and no fields; each call builds its own local lookup tables.
 */
public class ReplicaMigration
{
   /**
    * Builds one of this package's replicas from a catjsyreplica replica. It creates ClassDefs with
    * their attributes, adds Models to the result's ModelSet with each super before its subclasses,
    * and creates one old Instance per object and per composition target, then fills values. Throws
    * RuntimeException when supers cannot be resolved, and when an instance and its related
    * instances have other than one leaf.
    */
   public final static Replica fromNewToOld(com.lanvebex.catjsystem.catjsyreplica.Replica replica)
   {
      // Result replica creation

      Replica result = new Replica(((com.lanvebex.catjsystem.catjsyreplica.Element) replica).getName());

      // Data table for references

      java.util.Hashtable<com.lanvebex.catjsystem.catjsyreplica.ClassDef,ClassDef> classDefTable = new java.util.Hashtable<com.lanvebex.catjsystem.catjsyreplica.ClassDef,ClassDef>();
      // Filled in the same order as classDefSet, so modelArray[i] later pairs with
      // classDefSet.getItem(i) in the instance stage; reordering either loop would attach
      // instances to the wrong Model.
      java.util.Vector<Model> models = new java.util.Vector<Model>();

      // Classdefs

      com.lanvebex.catjsystem.catjsyreplica.ClassDefSet classDefSet = replica.getClasses();
      for (int i=0; i<classDefSet.getCount(); i++)
      {
         com.lanvebex.catjsystem.catjsyreplica.ClassDef catClassDef = classDefSet.getItem(i);
         ClassDef classDef = new ClassDef(((com.lanvebex.catjsystem.catjsyreplica.Element) catClassDef).getName());

         classDefTable.put(catClassDef, classDef);
         // Only the super's name is kept, so the ordering stage below resolves inheritance by
         // comparing class names, not object references.
         if (catClassDef.isAnExtension())
         {
            classDef.setSuperName(((com.lanvebex.catjsystem.catjsyreplica.Element) catClassDef.getExtendedClassDef()).getName());
         }

         // Copies metadata from the class's GeneralProperties property, if it has one, into the
         // new ClassDef.
         transferMetaAttributes(catClassDef, classDef);

         // Attributes

         com.lanvebex.catjsystem.catjsyreplica.AttributeDefList attributeDefList = catClassDef.getAttributes();
         for (int j=0; j<attributeDefList.getCount(); j++)
         {
            com.lanvebex.catjsystem.catjsyreplica.AttributeDef attributeDef = attributeDefList.getItem(j);
            AttributeDef newAttributeDef = new AttributeDef(((com.lanvebex.catjsystem.catjsyreplica.Element) attributeDef).getName(), convert(attributeDef.getAttributeType()));

            transferMetaAttributes(attributeDef, newAttributeDef);

            // -1 is the no-length value on both sides, so a length is set only when the source
            // carries one.
            if (attributeDef.getLength()!=-1)
            {
               newAttributeDef.setLength(attributeDef.getLength());
            }
            newAttributeDef.setMultiValuation(attributeDef.isMultiValuated());
            // Only composition is carried over; any other relationship keeps the aggregation type
            // the new AttributeDef starts with.
            if (attributeDef.isCompositionMode())
            {
               newAttributeDef.setAggregationType(AggregationType.Composition);
            }

            classDef.getAttributes().add(newAttributeDef);
         }

         models.addElement(new Model(classDef));
      }
      Model[] modelArray = new Model[models.size()];
      models.copyInto(modelArray);

      // Apply inheritance

      boolean[] addedModel = new boolean[modelArray.length];
      ModelSet modelSet = result.getModels();
      int oldMissingSuperClassCount = addedModel.length;

      // Repeats passes until every Model is added. Example with models ordered C, B, A, where C
      // extends B and B extends A: pass 1 adds only A (missing 2), pass 2 adds B (missing 1), pass
      // 3 adds C (missing 0) and the loop ends. An empty replica has 0 missing after the first
      // pass.
      while (true)
      {
         for (int i=0; i<modelArray.length; i++)
         {
            if (!addedModel[i])
            {
               String superName = modelArray[i].getClassDef().getSuperName();
               // A root class, with a null or empty super name, can be added in any pass.
               if ((superName==null) || (superName.length()==0))
               {
                  modelSet.add(modelArray[i]);
                  addedModel[i] = true;
               }
               else
               {
                  int j;
                  // Searches only Models already added, by class name, so a subclass goes in only
                  // after its super; a super name matching no Model never resolves.
                  for (j=0; j<modelArray.length; j++)
                  {
                     if (addedModel[j])
                     {
                        if (superName.equals(modelArray[j].getClassDef().getClassName()))
                        {
                           break;
                        }
                     }
                  }
                  // j stays below the array length only when the break found the super.
                  if (j!=modelArray.length)
                  {
                     modelSet.add(modelArray[i]);
                     addedModel[i] = true;
                  }
               }
            }
         }

         int missingSuperClassCount = 0;
         for (int i=0; i<addedModel.length; i++)
         {
            if (!addedModel[i])
            {
               missingSuperClassCount++;
            }
         }
         // A pass without progress means the remaining Models wait on each other or on a super
         // absent from the replica; both cases end with the same message.
         if (missingSuperClassCount==0)
         {
            break;
         }
         else if (missingSuperClassCount==oldMissingSuperClassCount)
         {
            throw new RuntimeException("Circularity error");
         }
         oldMissingSuperClassCount = missingSuperClassCount;
      }

      // Instances

      java.util.Hashtable<com.lanvebex.catjsystem.catjsyreplica.Instance,Instance> instanceTable = new java.util.Hashtable<com.lanvebex.catjsystem.catjsyreplica.Instance,Instance>();
      // Second walk over the classes, relying on modelArray[i] being the Model built for
      // classDefSet item i.
      for (int i=0; i<classDefSet.getCount(); i++)
      {
         com.lanvebex.catjsystem.catjsyreplica.ClassDef catClassDef = classDefSet.getItem(i);
         com.lanvebex.catjsystem.catjsyreplica.InstanceSet instanceSet= catClassDef.getInstances();
         Model model = modelArray[i];
         for (int j=0; j<instanceSet.getCount(); j++)
         {
            com.lanvebex.catjsystem.catjsyreplica.Instance catInstance = instanceSet.getItem(j);
            com.lanvebex.catjsystem.catjsyreplica.Instance[] relatedInstances = catInstance.getRelatedInstances();
            // An object made of several related instances becomes one old Instance, created only
            // when its leaf part is visited; its other parts are skipped here and merged into that
            // Instance in the filling stage.
            if (relatedInstances.length!=0)
            {
               // allInstances holds the instance itself at index 0, followed by its related
               // instances, the form getLeaves expects.
               com.lanvebex.catjsystem.catjsyreplica.Instance[] allInstances = new com.lanvebex.catjsystem.catjsyreplica.Instance[relatedInstances.length+1];
               allInstances[0] = catInstance;
               for (int k=0; k<relatedInstances.length; k++)
               {
                  allInstances[k+1] = relatedInstances[k];
               }
               com.lanvebex.catjsystem.catjsyreplica.Instance[] leaves = getLeaves(allInstances);
               // Example: parts in classes A, B extends A and C extends B give one leaf, the C
               // part; two parts that both extend A give two leaves and throw.
               if (leaves.length!=1)
               {
                  throw new RuntimeException("Multiple independant extensions");
               }
               if (leaves[0]==catInstance)
               {
                  // The leaf's own class is this loop's class, so model is the Model for the most
                  // derived class of the object.
                  instanceTable.put(catInstance, model.createInstance());
               }
            }
            else
            {
               instanceTable.put(catInstance, model.createInstance());
            }
         }
         // Second pass over the same instances follows composition relationships, so their
         // targets, nested ones included, get old Instances before any value is filled.
         com.lanvebex.catjsystem.catjsyreplica.AttributeDefList attributeDefList = catClassDef.getAttributes();
         for (int j=0; j<instanceSet.getCount(); j++)
         {
            com.lanvebex.catjsystem.catjsyreplica.Instance catInstance = instanceSet.getItem(j);
            for (int k=0; k<attributeDefList.getCount(); k++)
            {
               // Index k is used both in the class's AttributeDefList and on the instance, so the
               // two share one ordering; undefined or cleared values are skipped.
               if ((catInstance.isDefined(k)) && (!catInstance.isCleared(k)))
               {
                  if (attributeDefList.getItem(k).getAttributeType()==com.lanvebex.catjsystem.catjsyreplica.AttributeType.Relationship)
                  {
                     if (attributeDefList.getItem(k).isCompositionMode())
                     {
                        if (attributeDefList.getItem(k).isMultiValuated())
                        {
                           // A multivalued relationship holds an Instance array; a single-valued
                           // one holds one Instance.
                           com.lanvebex.catjsystem.catjsyreplica.Instance[] targetArray = (com.lanvebex.catjsystem.catjsyreplica.Instance[]) catInstance.getValue(k);
                           for (int l=0; l<targetArray.length; l++)
                           {
                              createOldCompositionInstance(targetArray[l], modelArray, instanceTable);
                           }
                        }
                        else
                        {
                           com.lanvebex.catjsystem.catjsyreplica.Instance target = (com.lanvebex.catjsystem.catjsyreplica.Instance) catInstance.getValue(k);
                           createOldCompositionInstance(target, modelArray, instanceTable);
                        }
                     }
                  }
               }
            }
         }
      }

      // Runs after every old Instance exists, so relationship targets resolve through
      // instanceTable. Each key's related instances are written into the same old Instance as the
      // key, so that Instance collects the values of every level of the object.
      for (java.util.Enumeration enumeration = instanceTable.keys(); enumeration.hasMoreElements(); )
      {
         com.lanvebex.catjsystem.catjsyreplica.Instance catInstance = (com.lanvebex.catjsystem.catjsyreplica.Instance) enumeration.nextElement();
         Instance instance = instanceTable.get(catInstance);
         fillOldInstance(catInstance, instance, instanceTable);
         com.lanvebex.catjsystem.catjsyreplica.Instance[] relatedInstances = catInstance.getRelatedInstances();
         for (int k=0; k<relatedInstances.length; k++)
         {
            fillOldInstance(relatedInstances[k], instance, instanceTable);
         }
      }

      return result;
   } // fromNewToOld

   /**
    * Creates the old Instance for a composition target and recurses into the target's own
    * compositions. The Instance is built directly and attached to the instance set of the Model
    * whose class name equals the target's class name; if no Model matches, the set stays null. A
    * target with related instances gets an old Instance only when it is itself the leaf.
    */
   private static void createOldCompositionInstance(com.lanvebex.catjsystem.catjsyreplica.Instance catInstance, Model[] modelArray, java.util.Hashtable instanceTable)
   {
      com.lanvebex.catjsystem.catjsyreplica.Instance[] leaves;

      com.lanvebex.catjsystem.catjsyreplica.Instance[] relatedInstances = catInstance.getRelatedInstances();
      if (relatedInstances.length==0)
      {
         Instance instance = new Instance();
         InstanceSet instanceSet=null;
         for (int l=0; l<modelArray.length; l++)
         {
            if (modelArray[l].getClassDef().getClassName().equals(((com.lanvebex.catjsystem.catjsyreplica.Element) catInstance.getClassDef()).getName()))
            {
               instanceSet = modelArray[l].getInstances();
               break;
            }
         }
         instance.setInstanceSet(instanceSet);
         instanceTable.put(catInstance, instance);
         // A standalone target is its own leaf, so the loop below walks its attributes.
         leaves = new com.lanvebex.catjsystem.catjsyreplica.Instance[] { catInstance };
      }
      else
      {
         com.lanvebex.catjsystem.catjsyreplica.Instance[] allInstances2 = new com.lanvebex.catjsystem.catjsyreplica.Instance[relatedInstances.length+1];
         allInstances2[0] = catInstance;
         for (int k=0; k<relatedInstances.length; k++)
         {
            allInstances2[k+1] = relatedInstances[k];
         }
         leaves = getLeaves(allInstances2);
         if (leaves.length!=1)
         {
            throw new RuntimeException("Multiple independant extensions");
         }
         // When the target is not the leaf, nothing is recorded for it, but the loop below still
         // follows the leaf's compositions.
         if (leaves[0]==catInstance)
         {
            Instance instance = new Instance();
            InstanceSet instanceSet=null;
            for (int l=0; l<modelArray.length; l++)
            {
               if (modelArray[l].getClassDef().getClassName().equals(((com.lanvebex.catjsystem.catjsyreplica.Element) catInstance.getClassDef()).getName()))
               {
                  instanceSet = modelArray[l].getInstances();
                  break;
               }
            }
            instance.setInstanceSet(instanceSet);
            instanceTable.put(catInstance, instance);
         }
      }
      // Recursion depth follows the nesting of compositions; each level calls this method again
      // for every composed target.
      for (int k=0; k<leaves.length; k++)
      {
         com.lanvebex.catjsystem.catjsyreplica.Instance leaf = leaves[k];
         com.lanvebex.catjsystem.catjsyreplica.AttributeDefList attributeDefList = leaf.getClassDef().getAttributes();
         for (int m=0; m<attributeDefList.getCount(); m++)
         {
            if ((leaf.isDefined(m)) && (!leaf.isCleared(m)) && (attributeDefList.getItem(m).getAttributeType()==com.lanvebex.catjsystem.catjsyreplica.AttributeType.Relationship))
            {
               if (attributeDefList.getItem(m).isCompositionMode())
               {
                  if (attributeDefList.getItem(m).isMultiValuated())
                  {
                     com.lanvebex.catjsystem.catjsyreplica.Instance[] targetArray = (com.lanvebex.catjsystem.catjsyreplica.Instance[]) leaf.getValue(m);
                     for (int l=0; l<targetArray.length; l++)
                     {
                        createOldCompositionInstance(targetArray[l], modelArray, instanceTable);
                     }
                  }
                  else
                  {
                     com.lanvebex.catjsystem.catjsyreplica.Instance target = (com.lanvebex.catjsystem.catjsyreplica.Instance) leaf.getValue(m);
                     createOldCompositionInstance(target, modelArray, instanceTable);
                  }
               }
            }
         }
      }
   }

   /**
    * Copies each defined, non-cleared value of catInstance into instance, matching attributes by
    * name in the old Instance's ClassDef. Relationship targets are replaced by the old Instances
    * mapped in instanceTable, and a target with no mapping becomes null. Called once for a leaf
    * and once per related instance, all into the same old Instance.
    */
   private static void fillOldInstance(com.lanvebex.catjsystem.catjsyreplica.Instance catInstance, Instance instance, java.util.Hashtable instanceTable)
   {
      com.lanvebex.catjsystem.catjsyreplica.AttributeDefList attributeDefList = catInstance.getClassDef().getAttributes();
      for (int i=0; i<attributeDefList.getCount(); i++)
      {
         if ((catInstance.isDefined(i)) && (!catInstance.isCleared(i)))
         {
            // For related instances the lookup goes through the leaf's old ClassDef, so names
            // declared at any level of the object must appear there.
            AttributeDef attributeDef = instance.getClassDef().getAttributes().getItem(((com.lanvebex.catjsystem.catjsyreplica.Element) attributeDefList.getItem(i)).getName());
            if (attributeDef.getAttributeType()==AttributeType.Relationship)
            {
               if (attributeDef.isMultiValuated())
               {
                  com.lanvebex.catjsystem.catjsyreplica.Instance[] targetArray = (com.lanvebex.catjsystem.catjsyreplica.Instance[]) catInstance.getValue(i);
                  Instance[] newTargetArray = new Instance[targetArray.length];
                  for (int j=0; j<targetArray.length; j++)
                  {
                     newTargetArray[j] = (Instance) instanceTable.get(targetArray[j]);
                  }
                  // Relationship values go through the three-argument setValue with true; plain
                  // values use the two-argument form below.
                  instance.setValue(attributeDef.getAttributeName(), newTargetArray, true);
               }
               else
               {
                  instance.setValue(attributeDef.getAttributeName(), instanceTable.get(catInstance.getValue(i)), true);
               }
            }
            else
            {
               // Non-relationship values are passed on as the object getValue returns.
               instance.setValue(attributeDef.getAttributeName(), catInstance.getValue(i));
            }
         }
      }
   }

   /**
    * Builds a catjsyreplica replica from one of this package's replicas: root ClassDefs, then
    * subclasses in passes, then attribute definitions, then one chain of new instances per old
    * Instance from root class to its own class, then values. Throws RuntimeException for an
    * unknown super name, circular supers, an AttributeDef shared by two ClassDefs, or an instance
    * chain with several leaves.
    */
   public static final com.lanvebex.catjsystem.catjsyreplica.Replica fromOldToNew(Replica replica)
   {
      // Result replica creation

      com.lanvebex.catjsystem.catjsyreplica.Replica resultReplica = new com.lanvebex.catjsystem.catjsyreplica.Replica(replica.getName());

      // Inventory of classdefs

      ModelSet models = replica.getModels();
      // Name-to-ClassDef table used to climb super names; if two Models share a class name, the
      // later one wins.
      java.util.Hashtable<String,ClassDef> classDefTable = new java.util.Hashtable<String,ClassDef>();
      for (int i=0; i<models.getCount(); i++)
      {
         ClassDef classDef = models.getItem(i).getClassDef();
         classDefTable.put(classDef.getClassName(), classDef);
      }

      // First creation of root classdefs

      java.util.Hashtable<ClassDef,com.lanvebex.catjsystem.catjsyreplica.ClassDef> classDefsTable = new java.util.Hashtable<ClassDef,com.lanvebex.catjsystem.catjsyreplica.ClassDef>();
      // Only classes without a super are created here; their new counterparts are the anchors the
      // pass loop below builds from.
      for (int i=0; i<models.getCount(); i++)
      {
         ClassDef classDef = models.getItem(i).getClassDef();
         String superName = classDef.getSuperName();
         if ((superName==null) || (superName.length()==0))
         {
            com.lanvebex.catjsystem.catjsyreplica.ClassDef catClassDef = resultReplica.createClassDef(classDef.getClassName());
            // Metadata travels in a property named GeneralProperties, the same name the opposite
            // direction reads.
            com.lanvebex.catjsystem.catjsyreplica.Property catProperty = new com.lanvebex.catjsystem.catjsyreplica.Property("GeneralProperties");
            transferMetaAttributes(classDef, catProperty);
            // The property is attached only when at least one field was written, so a class
            // without metadata gets no empty property.
            if (catProperty.getPropertyFields().length>0)
            {
               ((com.lanvebex.catjsystem.catjsyreplica.Element) catClassDef).addProperty(catProperty);
            }
            classDefsTable.put(classDef, catClassDef);
         }
      }

      // Classdefs

      int oldUnprocessedClassdefCount;
      // Number of ClassDefs still lacking a new counterpart once the roots exist.
      int unprocessedClassdefCount = models.getCount() - classDefsTable.size();
      // Each pass creates the ClassDefs not yet created whose super already has a new counterpart. An unknown
      // super name throws at once; a pass without progress means circular supers. The loop runs at
      // least once, even when every ClassDef is a root.
      do
      {
         oldUnprocessedClassdefCount = unprocessedClassdefCount;
         for (int i=0; i<models.getCount(); i++)
         {
            com.lanvebex.catjsystem.catjsyreplica.ClassDef newClassDef = null;
            ClassDef oldClassDef = null;
            ClassDef classDef = models.getItem(i).getClassDef();
            String superName = classDef.getSuperName();
            // Skips roots and classes created in an earlier pass.
            if ((superName!=null) && (superName.length()>0) && !classDefsTable.containsKey(classDef))
            {
               oldClassDef = classDefTable.get(superName);
               if (oldClassDef!=null)
               {
                  newClassDef = classDefsTable.get(oldClassDef);
               }
               else
               {
                  throw new RuntimeException("Classdef not defined "+superName);
               }
               // A null here means the super exists but has no new counterpart yet; this class
               // waits for a later pass.
               if (newClassDef!=null)
               {
                  com.lanvebex.catjsystem.catjsyreplica.ClassDef catClassDef = resultReplica.createClassDef(classDef.getClassName(), newClassDef);
                  classDefsTable.put(classDef, catClassDef);
               }
            }
         }

         unprocessedClassdefCount = models.getCount() - classDefsTable.size();
         if (unprocessedClassdefCount==0)
         {
            break;
         }
         if (unprocessedClassdefCount==oldUnprocessedClassdefCount)
         {
            throw new RuntimeException("Inconsistent replica");
         }
      }
      while (true);

      // Attributes

      java.util.Hashtable<AttributeDef, com.lanvebex.catjsystem.catjsyreplica.AttributeDef> attributeTable = new java.util.Hashtable<AttributeDef, com.lanvebex.catjsystem.catjsyreplica.AttributeDef>();
      // Hashtable key order is unspecified, so classes are visited in no fixed order; within one
      // class, attributes keep their list order.
      for (java.util.Enumeration enumeration = classDefsTable.keys(); enumeration.hasMoreElements(); )
      {
         ClassDef oldClassDef = (ClassDef) enumeration.nextElement();
         com.lanvebex.catjsystem.catjsyreplica.ClassDef newClassDef = classDefsTable.get(oldClassDef);
         for (int i=0; i<oldClassDef.getAttributes().getCount(); i++)
         {
            AttributeDef attributeDef = oldClassDef.getAttributes().getItem(i);
            // An attribute that also appears in the direct super's list is skipped, so each
            // attribute is defined only on the class that first lists it.
            if (isHerited(attributeDef, oldClassDef.getSuperName(), classDefTable)==false)
            {
               com.lanvebex.catjsystem.catjsyreplica.AttributeType attributeType = convert(attributeDef.getAttributeType());
               com.lanvebex.catjsystem.catjsyreplica.AttributeDef catAttributeDef = new com.lanvebex.catjsystem.catjsyreplica.AttributeDef(attributeDef.getAttributeName(), attributeType);
               catAttributeDef.setMultiValuation(attributeDef.isMultiValuated());
               if (attributeDef.getAttributeType()==AttributeType.Relationship)
               {
                  // Composition mode is set only for relationships, true exactly when the
                  // aggregation type is Composition.
                  catAttributeDef.setCompositionMode(attributeDef.getAggregationType()==AggregationType.Composition);
               }
               if (attributeDef.getLength()!=-1)
               {
                  catAttributeDef.setLength(attributeDef.getLength());
               }
               com.lanvebex.catjsystem.catjsyreplica.Property catProperty = new com.lanvebex.catjsystem.catjsyreplica.Property("GeneralProperties");
               transferMetaAttributes(attributeDef, catProperty);
               if (catProperty.getPropertyFields().length>0)
               {
                  ((com.lanvebex.catjsystem.catjsyreplica.Element) catAttributeDef).addProperty(catProperty);
               }
               newClassDef.getAttributes().add(catAttributeDef);

               // The same AttributeDef object reaching this point through two ClassDefs is
               // rejected.
               if (attributeTable.get(attributeDef)!=null)
               {
                  throw new RuntimeException(attributeDef.getAttributeName()+" belongs to several ClassDef");
               }
               attributeTable.put(attributeDef, catAttributeDef);
            }
         }
      }

      // Instances

      java.util.Hashtable<Instance, com.lanvebex.catjsystem.catjsyreplica.Instance> catInstanceForTriInstance = new java.util.Hashtable<Instance, com.lanvebex.catjsystem.catjsyreplica.Instance>();
      // catInstanceForTriInstance maps each old Instance to the root of its new chain;
      // newInstanceForCatInstance maps every instance of every chain back to its old Instance.
      java.util.Hashtable<com.lanvebex.catjsystem.catjsyreplica.Instance, Instance> newInstanceForCatInstance = new java.util.Hashtable<com.lanvebex.catjsystem.catjsyreplica.Instance, Instance>();
      for (int i=0; i<models.getCount(); i++)
      {
         ClassDef oldClassDef = models.getItem(i).getClassDef();
         java.util.Vector<com.lanvebex.catjsystem.catjsyreplica.ClassDef> classDefPath = new java.util.Vector<com.lanvebex.catjsystem.catjsyreplica.ClassDef>();
         // Builds the class path root first by inserting at index 0 while climbing super names.
         // Example: for C extends B extends A, the climb visits C, B, A and the path ends as A, B,
         // C. Every super name resolves here, because the ClassDef passes above already threw for
         // unknown ones.
         do
         {
            com.lanvebex.catjsystem.catjsyreplica.ClassDef newClassDef = classDefsTable.get(oldClassDef);
            classDefPath.insertElementAt(newClassDef, 0);
            String superName = oldClassDef.getSuperName();
            if ((superName==null) || (superName.length()==0))
            {
               break;
            }
            oldClassDef = classDefTable.get(superName);
         }
         while (true);

         InstanceSet instanceSet = models.getItem(i).getInstances();
         for (int j=0; j<instanceSet.getCount(); j++)
         {
            Instance triInstance = instanceSet.getItem(j);
            // Instances marked deleted get no new counterpart.
            if (!triInstance.isDeleted())
            {
               com.lanvebex.catjsystem.catjsyreplica.Instance catInstance = null;
               for (int k=0; k<classDefPath.size(); k++)
               {
                  com.lanvebex.catjsystem.catjsyreplica.ClassDef newClassDef = classDefPath.elementAt(k);
                  // The root-level instance comes from createInstance(), and each deeper one from
                  // createInstance(previous), extending the chain one class at a time.
                  if (catInstance==null)
                  {
                     catInstance = newClassDef.createInstance();
                     catInstanceForTriInstance.put(triInstance, catInstance);
                  }
                  else
                  {
                     catInstance = newClassDef.createInstance(catInstance);
                  }
                  newInstanceForCatInstance.put(catInstance, triInstance);
               }
            }
         }
      }

      // Missing instances in hierarchy

      java.util.Vector orphanInstances = new java.util.Vector();
      // Collects old Instances reached through composition relationships from every mapped
      // instance, nested ones included; each one gets its own chain below.
      for (java.util.Enumeration enumeration = catInstanceForTriInstance.keys(); enumeration.hasMoreElements(); )
      {
         getOrphanInstances((Instance) enumeration.nextElement(), orphanInstances);
      }

      java.util.Vector addedInstances = new java.util.Vector();
      for (java.util.Enumeration enumeration = orphanInstances.elements(); enumeration.hasMoreElements(); )
      {
         Instance orphanInstance = (Instance) enumeration.nextElement();
         // Same root-first class path as for Model instances, built from the orphan's own
         // ClassDef.
         java.util.Vector<com.lanvebex.catjsystem.catjsyreplica.ClassDef> classDefPath = new java.util.Vector<com.lanvebex.catjsystem.catjsyreplica.ClassDef>();
         ClassDef oldClassDef = orphanInstance.getClassDef();
         do
         {
            com.lanvebex.catjsystem.catjsyreplica.ClassDef newClassDef = classDefsTable.get(oldClassDef);
            classDefPath.insertElementAt(newClassDef, 0);
            String superName = oldClassDef.getSuperName();
            if ((superName==null) || (superName.length()==0))
            {
               break;
            }
            oldClassDef = classDefTable.get(superName);
         }
         while (true);

         com.lanvebex.catjsystem.catjsyreplica.ClassDef newClassDef;
         com.lanvebex.catjsystem.catjsyreplica.Instance catInstance = null;
         for (int k=0; k<classDefPath.size(); k++)
         {
            newClassDef = classDefPath.elementAt(k);
            if (catInstance==null)
            {
               catInstance = newClassDef.createInstance();
               catInstanceForTriInstance.put(orphanInstance, catInstance);
               // Only the root-level instance of each such chain is remembered; these are taken
               // out of their class's instance list at the end.
               addedInstances.addElement(catInstance);
            }
            else
            {
               catInstance = newClassDef.createInstance(catInstance);
            }
            newInstanceForCatInstance.put(catInstance, orphanInstance);
         }
      }

      // Attributes values

      for (java.util.Enumeration enumeration = newInstanceForCatInstance.keys(); enumeration.hasMoreElements(); )
      {
         // Visits every new instance of every chain and fills the attributes of that instance's
         // class, by position i, from the old Instance.
         com.lanvebex.catjsystem.catjsyreplica.Instance catInstance = (com.lanvebex.catjsystem.catjsyreplica.Instance) enumeration.nextElement();
         Instance instance = newInstanceForCatInstance.get(catInstance);
         com.lanvebex.catjsystem.catjsyreplica.AttributeDefList newAttributeDefList = catInstance.getClassDef().getAttributes();
         AttributeDefList oldAttributeDefList = instance.getClassDef().getAttributes();
         for (int i=0; i<newAttributeDefList.getCount(); i++)
         {
            // Every level looks up its attribute by name in the most derived old ClassDef, so that
            // list must hold the names declared at every level.
            AttributeDef oldAttributeDef = oldAttributeDefList.getItem(((com.lanvebex.catjsystem.catjsyreplica.Element) newAttributeDefList.getItem(i)).getName());
            String attributeName = oldAttributeDef.getAttributeName();
            // Attributes not valuated on the old Instance are left unset on the new side.
            if (instance.isValuated(attributeName))
            {
               if (oldAttributeDef.getAttributeType()==AttributeType.Relationship)
               {
                  // Composition mode is switched off while the reference is set and restored right
                  // after, so this pass sets relationships as plain references; the pass below
                  // reapplies the values with composition on.
                  boolean comp = false; 
                  if (newAttributeDefList.getItem(i).isCompositionMode())
                  {
                     newAttributeDefList.getItem(i).setCompositionMode(false);
                     comp = true;
                  }
                  if (oldAttributeDef.isMultiValuated())
                  {
                     Instance[] targetArray = (Instance[]) instance.getValue(attributeName);
                     com.lanvebex.catjsystem.catjsyreplica.Instance[] newTargetArray = new com.lanvebex.catjsystem.catjsyreplica.Instance[targetArray.length];
                     for (int j=0; j<targetArray.length; j++)
                     {
                        // Targets map to the root of their chain, and getLeaf moves to the most
                        // derived instance, which is what the reference is given.
                        newTargetArray[j] = getLeaf(catInstanceForTriInstance.get(targetArray[j]));
                     }
                     catInstance.setValue(i, newTargetArray);
                  }
                  else
                  {
                     catInstance.setValue(i, getLeaf(catInstanceForTriInstance.get(instance.getValue(attributeName))));
                  }
                  if (comp)
                  {
                     newAttributeDefList.getItem(i).setCompositionMode(true);
                  }
               }
               else
               {
                  catInstance.setValue(i, instance.getValue(attributeName));
               }
            }
         }
      }

      // Runs only after every relationship of every chain has been set. Assigning each composition
      // value to itself makes setValue run again with composition mode on, now that all targets
      // hold their values.
      for (java.util.Enumeration enumeration = newInstanceForCatInstance.keys(); enumeration.hasMoreElements(); )
      {
         com.lanvebex.catjsystem.catjsyreplica.Instance catInstance = (com.lanvebex.catjsystem.catjsyreplica.Instance) enumeration.nextElement();
         com.lanvebex.catjsystem.catjsyreplica.AttributeDefList attributeDefList = catInstance.getClassDef().getAttributes();
         for (int i=0; i<attributeDefList.getCount(); i++)
         {
            if (attributeDefList.getItem(i).getAttributeType()==com.lanvebex.catjsystem.catjsyreplica.AttributeType.Relationship)
            {
               if (attributeDefList.getItem(i).isCompositionMode())
               {
                  catInstance.setValue(i, catInstance.getValue(i));
               }
            }
         }
      }

      // The root instances created for composition targets are taken out of their ClassDef's
      // instance list.
      for (java.util.Enumeration enumeration = addedInstances.elements(); enumeration.hasMoreElements(); )
      {
         com.lanvebex.catjsystem.catjsyreplica.Instance catInstance = (com.lanvebex.catjsystem.catjsyreplica.Instance) enumeration.nextElement();
         com.lanvebex.catjsystem.catjsyreplica.ClassDef catClassDef = catInstance.getClassDef();
         catClassDef.getInstances().remove(catInstance);
      }

      return resultReplica;
   } // fromOldToNew

   /**
    * Returns the most derived part of instance's object: the instance itself when it has no
    * related instances, otherwise the single leaf among it and its related instances; more than
    * one leaf throws.
    */
   private static com.lanvebex.catjsystem.catjsyreplica.Instance getLeaf(com.lanvebex.catjsystem.catjsyreplica.Instance instance)
   {
      com.lanvebex.catjsystem.catjsyreplica.Instance leaf;

      com.lanvebex.catjsystem.catjsyreplica.Instance[] relatedInstances = instance.getRelatedInstances();
      if (relatedInstances.length==0)
      {
         leaf = instance;
      }
      else
      {
         com.lanvebex.catjsystem.catjsyreplica.Instance[] allInstances = new com.lanvebex.catjsystem.catjsyreplica.Instance[relatedInstances.length+1];
         allInstances[0] = instance;
         for (int l=0; l<relatedInstances.length; l++)
         {
            allInstances[l+1] = relatedInstances[l];
         }
         com.lanvebex.catjsystem.catjsyreplica.Instance[] leaves = getLeaves(allInstances);
         if (leaves.length!=1)
         {
            throw new RuntimeException("Multiple independant extensions");
         }
         leaf = leaves[0];
      }

      return leaf;
   }

   /**
    * Depth-first collection of composition targets: each valued composition attribute adds its
    * target or targets to orphans and recurses into them. Plain relationships are not followed.
    */
   private static void getOrphanInstances(Instance instance, java.util.Vector orphans)
   {
      for (int j=0; j<instance.getClassDef().getAttributes().getCount(); j++)
      {
         if (instance.isValuated(j))
         {
            AttributeDef attributeDef = instance.getClassDef().getAttributes().getItem(j);
            if ((attributeDef.getAttributeType()==AttributeType.Relationship) && (attributeDef.getAggregationType()==AggregationType.Composition))
            {
               if (attributeDef.isMultiValuated())
               {
                  Instance[] targetArray = (Instance[]) instance.getValue(j);
                  for (int k=0; k<targetArray.length; k++)
                  {
                     orphans.addElement(targetArray[k]);
                     getOrphanInstances(targetArray[k], orphans);
                  }
               }
               else
               {
                  orphans.addElement(instance.getValue(j));
                  getOrphanInstances((Instance) instance.getValue(j), orphans);
               }
            }
         }
      }
   }

   /**
    * Tells whether the direct super ClassDef's attribute list contains this AttributeDef, found
    * with indexOf; a class with no super name inherits nothing. The super name is looked up in
    * classTable, which the caller fills with every Model's ClassDef.
    */
   private static boolean isHerited(AttributeDef attributeDef, String superClassDefName, java.util.Hashtable classTable)
   {
      boolean result;

      if ((superClassDefName==null) || (superClassDefName.length()==0))
      {
         result = false;
      }
      else
      {
         ClassDef superClassDef = (ClassDef) classTable.get(superClassDefName);
         result = (superClassDef.getAttributes().indexOf(attributeDef)!=-1);
      }

      return result;
   }

   /**
    * Uses the first property named GeneralProperties on the class; any later property with that
    * name is ignored, and a class without one is left unchanged.
    */
   private static void transferMetaAttributes(com.lanvebex.catjsystem.catjsyreplica.ClassDef catClassDef, ClassDef classDef)
   {
      com.lanvebex.catjsystem.catjsyreplica.Property[] foundProperties = ((com.lanvebex.catjsystem.catjsyreplica.Element) catClassDef).getProperties();
      for (int i=0; i<foundProperties.length; i++)
      {
         if (foundProperties[i].getPropertyName().equals("GeneralProperties"))
         {
            transferMetaAttributes(foundProperties[i], classDef);
            break;
         }
      }
   } // transferMetaAttributes

   /**
    * Same lookup as for classes, applied to an attribute definition.
    */
   private static void transferMetaAttributes(com.lanvebex.catjsystem.catjsyreplica.AttributeDef catAttributeDef, AttributeDef attributeDef)
   {
      com.lanvebex.catjsystem.catjsyreplica.Property[] foundProperties = ((com.lanvebex.catjsystem.catjsyreplica.Element) catAttributeDef).getProperties();
      for (int i=0; i<foundProperties.length; i++)
      {
         if (foundProperties[i].getPropertyName().equals("GeneralProperties"))
         {
            transferMetaAttributes(foundProperties[i], attributeDef);
            break;
         }
      }
   } // transferMetaAttributes

   /**
    * Copies recognised fields into the old ClassDef. A field is used only when its name, value
    * type and multivaluation all match; for example, UUID must be a single String and ScopeNames a
    * multivalued String. Unknown or mismatched fields are skipped.
    */
   private static void transferMetaAttributes(com.lanvebex.catjsystem.catjsyreplica.Property catProperty, ClassDef classDef)
   {
      com.lanvebex.catjsystem.catjsyreplica.PropertyField[] propertyFields = catProperty.getPropertyFields();

      for (int j=0; j<propertyFields.length; j++)
      {
         if (propertyFields[j].getName().equals("UUID") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==false))
         {
            classDef.setUuid((String) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("Abstract") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.Boolean) && (propertyFields[j].isMultiValuated()==false))
         {
            classDef.setAbstract((Boolean) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("Extensibility") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.Boolean) && (propertyFields[j].isMultiValuated()==false))
         {
            classDef.setExtensibility((Boolean) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("Persistency") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.Boolean) && (propertyFields[j].isMultiValuated()==false))
         {
            classDef.setPersistency((Boolean) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("CAAComment") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==false))
         {
            classDef.setCAAComment((String) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("CAADerivability") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==false))
         {
            classDef.setCAADerivability((String) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("ClassType") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==false))
         {
            // ClassType and SoftwareVisibility are stored as strings and parsed back through their
            // FromXsd lookups.
            classDef.setClassType(ClassType.getClassTypeFromXsd((String) propertyFields[j].getValue()));
         }
         else if (propertyFields[j].getName().equals("ScopeNames") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==true))
         {
            classDef.setScopeNames((String[]) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("SoftwareVisibility") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==false))
         {
            classDef.setSoftwareVisibility(Visibility.getVisibilityFromXsd((String) propertyFields[j].getValue()));
         }
         else if (propertyFields[j].getName().equals("SuperRef") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==false))
         {
            classDef.setSuperRef((String) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("XsdNumber") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.Integer) && (propertyFields[j].isMultiValuated()==false))
         {
            // XsdNumber arrives as an Integer and is unboxed.
            classDef.setXsdNumber(((Integer) propertyFields[j].getValue()).intValue());
         }
      }
   } // transferMetaAttributes

   /**
    * Same matching scheme for attribute fields; TargetNames and TargetRefs are the multivalued
    * String fields.
    */
   private static void transferMetaAttributes(com.lanvebex.catjsystem.catjsyreplica.Property catProperty, AttributeDef attributeDef)
   {
      com.lanvebex.catjsystem.catjsyreplica.PropertyField[] propertyFields = catProperty.getPropertyFields();

      for (int j=0; j<propertyFields.length; j++)
      {
         if (propertyFields[j].getName().equals("UUID") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==false))
         {
            attributeDef.setUuid((String) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("AccessMode") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==false))
         {
            attributeDef.setAccessMode(AccessMode.getAccessModeFromXsd((String) propertyFields[j].getValue()));
         }
         else if (propertyFields[j].getName().equals("Mandatory") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.Boolean) && (propertyFields[j].isMultiValuated()==false))
         {
            attributeDef.setMandatory((Boolean) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("Unicity") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.Boolean) && (propertyFields[j].isMultiValuated()==false))
         {
            attributeDef.setUnicity((Boolean) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("CAAComment") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==false))
         {
            attributeDef.setCAAComment((String) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("SoftwareVisibility") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==false))
         {
            attributeDef.setSoftwareVisibility(Visibility.getVisibilityFromXsd((String) propertyFields[j].getValue()));
         }
         else if (propertyFields[j].getName().equals("TargetNames") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==true))
         {
            attributeDef.setTargetNames((String[]) propertyFields[j].getValue());
         }
         else if (propertyFields[j].getName().equals("TargetRefs") && (propertyFields[j].getType()==com.lanvebex.catjsystem.catjsyreplica.ValueType.String) && (propertyFields[j].isMultiValuated()==true))
         {
            attributeDef.setTargetRefs((String[]) propertyFields[j].getValue());
         }
      }
   } // transferMetaAttributes

   /**
    * Writes old ClassDef metadata into catProperty, the inverse of the Property-to-ClassDef
    * overload. Only set values are written: strings and arrays when non-null, flags only when
    * true, XsdNumber only when not -1. A false flag therefore produces no field, and reading the
    * property back never calls that setter.
    */
   private static void transferMetaAttributes(ClassDef classDef, com.lanvebex.catjsystem.catjsyreplica.Property catProperty)
   {
      com.lanvebex.catjsystem.catjsyreplica.PropertyField propertyField = null;

      String str = classDef.getUuid();
      if (str!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("UUID", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, false);
         propertyField.setValue(str);
         catProperty.addField(propertyField);
      }

      if (classDef.isAbstract())
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("Abstract", com.lanvebex.catjsystem.catjsyreplica.ValueType.Boolean, false);
         propertyField.setValue(Boolean.valueOf(true));
         catProperty.addField(propertyField);
      }
      if (classDef.isExtensible())
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("Extensibility", com.lanvebex.catjsystem.catjsyreplica.ValueType.Boolean, false);
         propertyField.setValue(Boolean.valueOf(true));
         catProperty.addField(propertyField);
      }
      if (classDef.isPersistent())
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("Persistency", com.lanvebex.catjsystem.catjsyreplica.ValueType.Boolean, false);
         propertyField.setValue(Boolean.valueOf(true));
         catProperty.addField(propertyField);
      }
   
      str = classDef.getCAAComment();
      if (str!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("CAAComment", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, false);
         propertyField.setValue(str);
         catProperty.addField(propertyField);
      }

      str = classDef.getCAADerivability();
      if (str!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("CAADerivability", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, false);
         propertyField.setValue(str);
         catProperty.addField(propertyField);
      }

      ClassType classType = classDef.getClassType();
      if (classType!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("ClassType", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, false);
         // Enum-like values are written with toString, and the opposite direction parses them with
         // its FromXsd method.
         propertyField.setValue(classType.toString());
         catProperty.addField(propertyField);
      }

      String[] strs = classDef.getScopeNames();
      if (strs!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("ScopeNames", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, true);
         propertyField.setValue(strs);
         catProperty.addField(propertyField);
      }
  
      Visibility visibility = classDef.getSoftwareVisibility();
      if (visibility!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("SoftwareVisibility", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, false);
         propertyField.setValue(visibility.toString());
         catProperty.addField(propertyField);
      }

      str = classDef.getSuperRef();
      if (str!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("SuperRef", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, false);
         propertyField.setValue(str);
         catProperty.addField(propertyField);
      }

      if (classDef.getXsdNumber()!=-1)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("XsdNumber", com.lanvebex.catjsystem.catjsyreplica.ValueType.Integer, false);
         propertyField.setValue(new Integer(classDef.getXsdNumber()));
         catProperty.addField(propertyField);
      }
   } // transferMetaAttributes

   /**
    * Same scheme for attribute metadata; Unicity and Mandatory appear only when true.
    */
   private static void transferMetaAttributes(AttributeDef attributeDef, com.lanvebex.catjsystem.catjsyreplica.Property catProperty)
   {
      com.lanvebex.catjsystem.catjsyreplica.PropertyField propertyField = null;

      String str = attributeDef.getUuid();
      if (str!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("UUID", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, false);
         propertyField.setValue(str);
         catProperty.addField(propertyField);
      }

      AccessMode accessMode = attributeDef.getAccessMode();
      if (accessMode!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("AccessMode", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, false);
         propertyField.setValue(accessMode.toString());
         catProperty.addField(propertyField);
      }
      if (attributeDef.isUnique())
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("Unicity", com.lanvebex.catjsystem.catjsyreplica.ValueType.Boolean, false);
         propertyField.setValue(Boolean.valueOf(true));
         catProperty.addField(propertyField);
      }
      if (attributeDef.isMandatory())
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("Mandatory", com.lanvebex.catjsystem.catjsyreplica.ValueType.Boolean, false);
         propertyField.setValue(Boolean.valueOf(true));
         catProperty.addField(propertyField);
      }

      str = attributeDef.getCAAComment();
      if (str!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("CAAComment", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, false);
         propertyField.setValue(str);
         catProperty.addField(propertyField);
      }

      Visibility visibility = attributeDef.getSoftwareVisibility();
      if (visibility!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("SoftwareVisibility", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, false);
         propertyField.setValue(visibility.toString());
         catProperty.addField(propertyField);
      }

      String[] strs = attributeDef.getTargetNames();
      if (strs!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("TargetNames", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, true);
         propertyField.setValue(strs);
         catProperty.addField(propertyField);
      }

      strs = attributeDef.getTargetRefs();
      if (strs!=null)
      {
         propertyField = new com.lanvebex.catjsystem.catjsyreplica.PropertyField("TargetRefs", com.lanvebex.catjsystem.catjsyreplica.ValueType.String, true);
         propertyField.setValue(strs);
         catProperty.addField(propertyField);
      }
   } // transferMetaAttributes

   /**
    * Type names on this package's side carry an xs: prefix that the catjsyreplica names lack.
    * Example: a catjsyreplica type whose getXsdType gives string is looked up as xs:string.
    */
   private static AttributeType convert(com.lanvebex.catjsystem.catjsyreplica.AttributeType catAttributeType)
   {
      return AttributeType.getAttributeTypeFromXsd("xs:" + catAttributeType.getXsdType());
   }

   /**
    * Drops the first three characters, the length of the xs: prefix, so xs:string becomes string.
    */
   private static com.lanvebex.catjsystem.catjsyreplica.AttributeType convert(AttributeType attributeType)
   {
      return com.lanvebex.catjsystem.catjsyreplica.AttributeType.getAttributeTypeFromXsd(attributeType.getXsdType().substring(3));
   }

   /**
    * Returns each instance whose class is an extension and is not the class extended by any
    * instance in the array, compared by reference. Instances of non-extension classes are never
    * returned. Example: parts of classes A, B extends A and C extends B yield only the C part;
    * parts of B and D, both extending A, yield both.
    */
   private static com.lanvebex.catjsystem.catjsyreplica.Instance[] getLeaves(com.lanvebex.catjsystem.catjsyreplica.Instance[] instances)
   {
      java.util.Vector leaves = new java.util.Vector();

      for (int i=0; i<instances.length; i++)
      {
         com.lanvebex.catjsystem.catjsyreplica.ClassDef classDef = instances[i].getClassDef();
         if (classDef.isAnExtension())
         {
            boolean isSuper = false;
            for (int j=0; j<instances.length; j++)
            {
               if (instances[j].getClassDef().isAnExtension() && (instances[j].getClassDef().getExtendedClassDef()==classDef))
               {
                  isSuper = true;
                  break;
               }
            }
            if (!isSuper)
            {
               leaves.addElement(instances[i]);
            }
         }
      }

      com.lanvebex.catjsystem.catjsyreplica.Instance[] result = new com.lanvebex.catjsystem.catjsyreplica.Instance[leaves.size()];
      leaves.copyInto(result);
      return result;
   }
}
