global guided 0
enterMap 0 0 "D老猴：大王，你终于醒了！"
startDialogue "D要老猴带你看看花果山吗？" 要 不用了
if choice != 0 goto no
set guided 1
moveSpriteTo self 584 232
wait 20
loadScene tour
enterMap 0 0 "D老猴：去吧，大王！"
end
:no
enterMap 0 0 "D老猴：那大王自己小心。"
