enterMap 0 0 "D妖王倒下了，四周却暗了下来……"
startTravel HA -1 -1
enterMap 0 0 "D黑暗之中，一身法力尽数散去。只有重新修炼，学会七十二变！"
setSpecialMode false
quest 0 1
leaveMap
