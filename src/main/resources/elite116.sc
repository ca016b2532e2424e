global story 0
plotFinished
