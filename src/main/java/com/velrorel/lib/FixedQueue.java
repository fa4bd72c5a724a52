package com.velrorel.lib;

///an efficiency fixed size queue using array. data operations are not sync protected
public final class FixedQueue<Item>
{
    private Item[] que;
    //entry rule: que[front] has valid data; que[back] has no valid data yet
    private int front=0, back=0;
    static D logger = new D("FixedQueue");
    /**
     * Wraps an index by one array length at most. This holds because callers only pass values
     * within one length of the valid range.
     */
    private int pos(int p)
    {
        if(p>=que.length)
        {
            p-=que.length;
        } else if(p<0)
        {
            p+=que.length;
        }

        return p;
    }

    public FixedQueue(int size)
    {
        // One extra slot is allocated for the gap; for example, size 4 gives a 5-slot array and
        // capacity 4.
        que = (Item[]) new Object[size + 1];
    }

    public boolean full()
    {
        return count()==capacity();
    }

    ///return number of effect elements
    public int capacity()
    {
        return que.length-1;
    }

    public int count()
    {
        // Wraps the difference; for example, with length 5, front=3 and back=1 the count is
        // (1-3)+5 = 2.
        return pos(back - front);
    }

    public void clear()
    {
        for(int i=0;i<que.length; ++i)
        {
            que[i]=null;
        }

        back =0;
        front=0;
    }

    public final class Iterator
    {
        public Item first()
        {
            iPos = iPosStart;
            if(D.on)
            {
                logger.l("first", "iPos:" + iPos + "; front,back,count["+ front +"," + back + "," +count()+"]");
            }
            return que[iPos];
        }

        public Item next()
        {
            iPos=pos(iPos+1);
            if(D.on)
            {
                logger.l("next", "iPos:" + iPos + "; front,back,count["+ front +"," + back + "," +count()+"]");
            }
            // Returns null once the iterator reaches back, past the newest item; iPos stays there.
            return iPos==back? null:que[iPos];
        }

        public Item prev()
        {
            Item item=null;
            // Stops at front, the oldest item, and returns null without moving.
            if(iPos!= front)
            {
                iPos=pos(iPos-1);
                if(D.on)
                {
                    logger.l("prev", "iPos:" + iPos + "; front,back,count["+ front +"," + back + "," +count()+"]");
                }
                item=que[iPos];
            }
            return item;
        }

        public int position()
        {
            if(D.on)
            {
                logger.l("position", "ret pos:" + pos(iPos - front)+", iPos:"+iPos+"; front,back,count["+ front +"," + back + ","+count()+"]");
            }
            return pos(iPos - front);
        }

        /**
         * pos -1 starts at the newest item; otherwise it starts that many places after the oldest.
         */
        protected Iterator(int pos)
        {
            if(pos==-1)
            {
                iPosStart=pos(back-1);
            }else
            {
                iPosStart = pos(front + pos);
            }
            iPos=iPosStart;
        }

        private int iPosStart, iPos;
    }

    public Iterator getIterator(int pos)
    {
        Iterator iterator;

        // Accepts -1 through count()-1; anything else, including any pos on an empty queue, gives
        // null.
        if( (-1>pos || pos>=count() || count()==0))
        {
            if(D.on)
            {
                logger.e("getIterator", "que count:"+count()+", invalid start position:"+pos);
            }

            iterator=null;
        } else
        {
            //pos = 0 is the oldest in que
            //pos = count()-1 is the latest
            //pos = -1 is also latest
            iterator=new Iterator(pos);
        }

        return iterator;
    }

    public Item tail()
    {
        return front==back ? null : que[pos(back-1)];
    }

    ///return true if added successful
    public boolean addTail(Item item)
    {
        boolean ok;
        if(count()<capacity())
        {
            que[back]=item;
            back=pos(back +1);
            ok=true;
        }else // que is full
        {
            ok=false;
        }
        return ok;
    }

    ///return non-null item if remove successful
    public Item removeTail()
    {
        Item item;
        if(front==back)
        {
            item = null;
        } else
        {
            int tailPos=pos(back -1);
            item =que[tailPos];
            que[tailPos] = null;
            back =tailPos;
        }

        return item;
    }

    public Item head()
    {
        return front==back ? null : que[front];
    }

    ///return true if added successful
    public boolean addHead(Item item)
    {
        boolean ok;
        if(count()<capacity())
        {
            // Grows toward lower indexes, wrapping from 0 to the array end.
            int pos=pos(front -1);
            if(D.on)
            {
                logger.a(que[pos]==null);
            }
            que[pos] = item;
            front =pos;
            ok=true;
        }else // que is full
        {
            ok=false;
        }
        return ok;
    }

    ///return non-null item if remove successful
    public Item removeHead()
    {
        Item item;
        if(front==back)
        {
            item = null;
        } else
        {
            item =que[front];
            que[front] = null;
            front =pos(front +1);
        }

        return item;
    }

    ///return true if add successful
    public boolean push(Item item)
    {
        return addTail(item);
    }

    ///pop item from stack
    public Item pop()
    {
        return removeTail();
    }

    ///return true if add successful
    public boolean enque(Item item)
    {
        return addTail(item);
    }

    ///del item from queue
    public Item deque()
    {
        return removeHead();
    }

    ///show the earliest/oldest/eldest added member
    public Item oldest()
    {
        return head();
    }

    ///show the latest/newest/youngest added member
    public Item latest()
    {
        return tail();
    }
}
